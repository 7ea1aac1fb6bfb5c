/*
 * Search modes, each paired with a fixed number that can be looked up with valueOf.
 */
package co.ixdatix.android.network.SearchUsersQuery;

public enum SearchUsersQuery_SearchType {
	ByMain(1),
	ByName(2),
	Phone(3);

	private final int value;

	SearchUsersQuery_SearchType(int value) {
		this.value = value;
	}

    /**
     * A linear scan over the constants: 2 gives ByName, and any unlisted number such as 7 throws
     * IllegalArgumentException. This overloads the built-in valueOf(String).
     */
    public static SearchUsersQuery_SearchType valueOf(int value) {
        for(SearchUsersQuery_SearchType item : values()){
            if(item.value == value){
                return item;
            }
        }

        throw new IllegalArgumentException();
    }

}
