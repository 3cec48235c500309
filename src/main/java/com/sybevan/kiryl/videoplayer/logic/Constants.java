/*
 * Holds shared static constants: integer item identifiers and a list of video file-name
 * extensions.
 */
package com.sybevan.kiryl.videoplayer.logic;

/**
 * Being abstract, it cannot be instantiated directly.
 */
public abstract class Constants {

	public static final int ITEM_FILES = 1001;
	public static final int ITEM_VIEWED = 1002;
	public static final int ITEM_PREFERENCES = 1098;
	public static final int ITEM_EXIT = 1099;
	
	/**
	 * Entries are lowercase and include the leading dot.
	 */
	public static final String[] FILE_EXTENSIONS = {
			// Video
			".3g2", ".3gp", ".3gp2", ".3gpp", ".3gpp2", ".asf",
			".asx", ".avi", ".bin", ".dat", ".drv", ".f4v",
			".flv", ".gtp", ".h264", ".m4v", ".mkv", ".mod",
			".moov", ".mov", ".mp4", ".mpeg", ".mpg", ".mts",
			".rm", ".spl", ".srt", ".swf", ".vcd", ".vid",
			".vob", ".wm", ".wmv", ".yuv"
	};
}
