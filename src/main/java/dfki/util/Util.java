package dfki.util;

import dfki.util.config.Config;
import dfki.util.debug.Debug;

/**
 * Access to the shared configuration and to the library's own debug output.
 */
public class Util {

    /** The shared configuration, Config.cfg()
     */
    public static Config config () {
	return Config.cfg ();
    }


    /** The library's own Debug object, module "dfki.util"; its mode is read
     *  from the "Debug" property like that of any module.
     */
    public static Debug debug () {
	return Debug.forModule ("dfki.util");
    }


    /** Base of the library's own property names.
     */
    public static class Property extends Config.Property {

	protected Property (String id, String description) {
	    super (id, description);
	}
    }
}
