package net.briletix.core.parser;

import java.util.Vector;

/**
 * A component that can create code markers after its creation. 
 * If the output is not on demand but should be eventually consistent, this is still the interface to use (just each call for getCodeMarker can try to create the markers).
 */
public interface CodeMarkerProviderI {
	
	/** Forces the creation of the markers. */
	public void evalCodeMarkers();
	/**
	 *  @return The created code markers.
	 *  @Require: evalCodeMarkers() should be called prior to this call.
	 */
	public Vector<CodeMarker> getCodeMarkers();

}
