/*
 * Models a contact with names, location, keys and a list of typed profiles, and fills it from two
 * JSON shapes. parse reads a stored document with Gson, then rebuilds nested contacts recursively
 * and profiles by their type tag. Create reads a server reply's data object into names, hashes and
 * a PGP key. The update methods replace or append a profile by type name, and the accessor methods
 * look one up by type name and cast it, so each type name is paired with one profile class.
 */
package co.ixdatix.android.network.GetMainProfileQuery;

import co.ixdatix.android.network.Incoding.IncodingHelper;
import co.ixdatix.android.network.Incoding.ModelStateException;

import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactModel {
    public String firstname;
    public String lastname;
    public String city;
    public String country;
    public String main_name;
    public String id;
    public String sharedForContact;
    public String publicKey;
    public String status = "";
    public ArrayList<Profile> profiles;
    public ArrayList<ContactModel> contacts;
    /**
     * Gson would fill a Profile's Object field with a generic map rather than a profile class, so
     * both lists are rebuilt from the raw JSON. Each nested contact goes through parse again, so
     * one that fails is added as null. Profile types match ignoring case; an unknown type is still
     * added, with a null profile. Any JSONException, such as a missing type or profile key, makes
     * the whole call return null, while malformed JSON makes Gson throw before this catch is
     * reached.
     */
    public static ContactModel parse(String json)
    {
        Gson gson = new Gson();
        ContactModel entity = gson.fromJson(json, ContactModel.class);

        // Clearing after the null check discards whatever Gson put in the lists, so they hold only
        // what the loops below add.
        if (entity.profiles==null) entity.profiles = new ArrayList<>();
        entity.profiles.clear();
        if (entity.contacts==null) entity.contacts = new ArrayList<>();
        entity.contacts.clear();

        JSONArray jarray;
        try {
            JSONObject jObject = new JSONObject(json);

            jarray = jObject.optJSONArray("contacts");

            if (jarray!=null)
            {
                for (int n = 0; n < jarray.length(); n++)
                {
                    JSONObject object = jarray.getJSONObject(n);
                    ContactModel contact = ContactModel.parse(object.toString());
                    entity.contacts.add(contact);
                }
            }

            jarray = jObject.optJSONArray("profiles");

            if (jarray!=null)
            {
                for (int n = 0; n < jarray.length(); n++)
                {
                    JSONObject profileJson = jarray.getJSONObject(n);
                    Profile profile = new Profile();
                    profile.type = profileJson.getString("type");
                    // The checks are not chained with else, but a type can equal only one of the
                    // four names, so at most one assignment runs.
                    if (profile.type.equalsIgnoreCase("Basic"))
                        profile.profile = gson.fromJson(profileJson.getJSONObject("profile").toString(), BasicProfile.class);
                     if (profile.type.equalsIgnoreCase("Social"))
                        profile.profile = gson.fromJson(profileJson.getJSONObject("profile").toString(), SocialProfile.class);
                     if (profile.type.equalsIgnoreCase("Business"))
                        profile.profile = gson.fromJson(profileJson.getJSONObject("profile").toString(), BusinessProfile.class);
                     if (profile.type.equalsIgnoreCase("Web"))
                        profile.profile = gson.fromJson(profileJson.getJSONObject("profile").toString(), WebProfile.class);

                    entity.profiles.add(profile);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return entity;
    }

    /**
     * Stays null until Create finds at least one hash; parse leaves it as Gson set it.
     */
    public ArrayList<Hash> hashes;

    public ContactModel() {
    }

    /**
     * A null data entry yields an empty contact. Unlike the name fields, which default to empty,
     * MainUserId, Hashes and UserKeys are required: getJSONObject or getJSONArray throws
     * JSONException when one is missing.
     */
    public static ContactModel Create(JSONObject response) throws JSONException, ModelStateException, ParseException {
        IncodingHelper.Verify(response);

        ContactModel result = new ContactModel();

        if (response.isNull("data")) return result;

        JSONObject object = response.getJSONObject("data");

        result.firstname = object.optString("First", "");
        result.lastname = object.optString("Last", "");

        JSONObject mainUserId = object.getJSONObject("MainUserId");

        result.country = mainUserId.optString("Country", "");
        result.city = mainUserId.optString("City", "");
        result.main_name = mainUserId.optString("Login", "");

        JSONArray hashesArray = object.getJSONArray("Hashes");
        for (int i = 0; i < hashesArray.length(); i++)
        {
            JSONObject hashNode = hashesArray.getJSONObject(i);
            Hash hash = new Hash();
            hash.Contract = hashNode.optString("Contract");
            hash.Identity = hashNode.optString("Identity");
            hash.PublicKey = hashNode.optString("PublicKey");
            hash.Hash = hashNode.optString("Hash");

            if (result.hashes==null) result.hashes = new ArrayList<>();
            result.hashes.add(hash);
        }

        // Takes the first key whose KeyName equals PGP ignoring case; if none does, publicKey
        // stays null. Every entry scanned before the match needs a KeyName, or the call throws.
        JSONArray UserKeysArray = object.getJSONArray("UserKeys");
        for (int i = 0; i < UserKeysArray.length(); i++)
        {
            JSONObject userKeyNode = UserKeysArray.getJSONObject(i);
            if (userKeyNode.getString("KeyName").equalsIgnoreCase("PGP"))
            {
                result.publicKey = userKeyNode.getString("KeyValue");
                break;
            }
        }

        // Nothing above sets id, so each parsed reply gets a fresh random UUID.
        if (result.id==null){
            result.id = UUID.randomUUID().toString();
        }

        return result;
    }

    /**
     * Joins country, city and main_name with single spaces, skipping nulls; for country "A", city
     * null and main_name "B" it returns "A B".
     */
    public String getMainNameFull() {
        try {
            // the parts that are set, without "null" for those that are not
            StringBuilder name = new StringBuilder();
            for (String part : new String[] { country, city, main_name })
                if (part != null) name.append(name.length() > 0 ? " " : "").append(part);
            return name.toString();
        }
        catch (Exception ex) {}

        return "";
    }

    /**
     * Replaces the profile of the first entry typed Basic, or appends a new Basic entry if there
     * is none; an entry with a null type throws NullPointerException in the loop.
     */
    public void updateBasicProfile(BasicProfile profile_)
    {
        if (profiles==null)
            profiles = new ArrayList<>();

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Basic"))
            {
                profile.profile = profile_;
                return;
            }
        }

        Profile profile = new Profile();
        profile.type = "Basic";
        profile.profile = profile_;
        profiles.add(profile);
    }

    /**
     * Same replace-or-append rule as updateBasicProfile, keyed on Social.
     */
    public void updateSocialProfile(SocialProfile profile_)
    {
        if (profiles==null)
            profiles = new ArrayList<>();

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Social"))
            {
                profile.profile = profile_;
                return;
            }
        }

        Profile profile = new Profile();
        profile.type = "Social";
        profile.profile = profile_;
        profiles.add(profile);
    }

    /**
     * Same replace-or-append rule as updateBasicProfile, keyed on Business.
     */
    public void updateBusinessProfile(BusinessProfile profile_)
    {
        if (profiles==null)
            profiles = new ArrayList<>();

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Business"))
            {
                profile.profile = profile_;
                return;
            }
        }

        Profile profile = new Profile();
        profile.type = "Business";
        profile.profile = profile_;
        profiles.add(profile);
    }

    /**
     * Same replace-or-append rule as updateBasicProfile, keyed on Web.
     */
    public void updateWebProfile(WebProfile profile_)
    {
    if (profiles==null)
    profiles = new ArrayList<>();

    for (int i = 0; i < profiles.size();i++)
    {
    Profile profile = profiles.get(i);
    if (profile.type.equalsIgnoreCase("Web"))
    {
    profile.profile = profile_;
    return;
    }
    }

    Profile profile = new Profile();
    profile.type = "Web";
    profile.profile = profile_;
    profiles.add(profile);
    }

    /**
     * Returns the first Basic entry's profile, or null when the list is null or has no Basic
     * entry; a Basic entry holding another class throws ClassCastException.
     */
    public  BasicProfile basicProfile(){
        if (profiles==null) return null;

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Basic"))
            {
                return (BasicProfile)profile.profile;
            }
        }

        return null;
    }

    /**
     * Same lookup as basicProfile, for the first Social entry.
     */
    public SocialProfile socialProfile(){
        if (profiles==null) return null;

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Social"))
            {
                return (SocialProfile)profile.profile;
            }
        }

        return null;
    }

    /**
     * Same lookup as basicProfile, for the first Business entry.
     */
    public BusinessProfile businessProfile(){
        if (profiles==null) return null;

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Business"))
            {
                return (BusinessProfile)profile.profile;
            }
        }

        return null;
    }

    /**
     * Same lookup as basicProfile, for the first Web entry.
     */
    public WebProfile webProfile(){
        if (profiles==null) return null;

        for (int i = 0; i < profiles.size();i++)
        {
            Profile profile = profiles.get(i);
            if (profile.type.equalsIgnoreCase("Web"))
            {
                return (WebProfile)profile.profile;
            }
        }

        return null;
    }
}
