/**
 * <P>An exception for values that are not supported
 * in a given context.
 * </P>
 */
class MascotValueNotSupportedException extends Exception {

    public MascotValueNotSupportedException(int value) {
        // The rejected value becomes the message, so toString shows it after the fixed prefix.
        super("" + value);
    }

    public String toString() {
        return "MascotCapsuleValueNotSupportedException For Given Context : " + getMessage();
    }
}
