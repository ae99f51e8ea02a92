package shared.common.config;

/**
 * Height in dp of the reader's middle banners, as the app server gives it.
 */
public class MidHeightSettings {
	public static int midHeight = 50;
}
