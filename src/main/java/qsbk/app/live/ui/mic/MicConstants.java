/*
 * Shared engine settings: app id, preference key for the saved uid, and dual-stream and PRP
 * switches with default levels.
 */
package qsbk.app.live.ui.mic;

public class MicConstants {
	public static final String APP_ID = "YOUR_AGORA_APP_ID";

	public static final String PREF_PROPERTY_UID = "pOCXx_uid";

	public static boolean DUAL_STREAM_MODE = false;

	public static boolean PRP_ENABLED = true;
	public static float PRP_DEFAULT_LIGHTNESS = 0.65f;
	public static float PRP_DEFAULT_SMOOTHNESS = 1.0f;
}
