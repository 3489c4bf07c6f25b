package dfki.util.config;

/** A property with a given id, for the tests. */
public class TestProperty extends Config.Property {

    public TestProperty (String id) {
	super (id, "test property " + id);
    }

    public TestProperty (String id, boolean isMultiValued) {
	super (id, "test property " + id, isMultiValued);
    }
}
