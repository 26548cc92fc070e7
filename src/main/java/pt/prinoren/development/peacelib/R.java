package pt.prinoren.development.peacelib;

/** Peace library default resources.
 * 
 */
public final class R {

	public static final class style {
        public static final int AppBaseTheme = 0x7f070002;

        public static final int AppTheme = 0x7f070042;
    }
    
	public static final class string {
	    public static final int app_name=0x7f05000e;
	}
	
	public static final class drawable {
		public static final int ic_launcher=0x7f020065;
	}

}
