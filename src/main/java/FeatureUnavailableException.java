/**
 * Checked exception carrying a message, which toString prefixes with a fixed label.
 */
class FeatureUnavailableException extends Exception{

public FeatureUnavailableException(String message){
	super(message);
}

public String toString(){
	return "MascotCapsuleFeatureNotAvailableException : "+getMessage();
}
}
