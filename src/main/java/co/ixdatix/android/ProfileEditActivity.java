package co.ixdatix.android;

// Profile edit state shared by the screens; never started
public class ProfileEditActivity {
    /**
     * Static, so there is one value per process, lost when the process restarts.
     */
    public static boolean isInvited;
}
