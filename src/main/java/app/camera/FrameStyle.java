/*
 * Builds a fixed table of 42 frame styles in a static initializer; each style pairs the thumbnail
 * drawable and the frame drawable found at the same array position. Callers walk the table with
 * size and get, map an ordinal back to a position with indexOf, and read frames directly by
 * position to load a frame overlay. getAppDirectory gives the KYCamera folder path under external
 * storage.
 */
package app.camera;

import android.os.Environment;

import net.ixvolia.games.kycam.zhtw.googleplay.free.R;

// Holds the thumbnail and frame resources of the selectable frame styles.
public final class FrameStyle {

	/**
	 * Sets the length of values; thumbs, frames and indices each hold exactly 42 entries, so
	 * changing one means changing all four.
	 */
	private static int count = 42;
	
	
	/** value passed as the second constructor argument of every style */
    private static final int[] zeros = new int[1];

    /** array of image resource id for thumbnail */
    private static int[] thumbs = new int[]{
    	R.drawable.thumb_ky_oma, 
    	R.drawable.thumb_ky_popo, 
    	R.drawable.thumb_ky_zombie, 
    	R.drawable.thumb_ky_01, 
    	R.drawable.thumb_ky_02, 
    	R.drawable.thumb_ky_03, 
    	R.drawable.thumb_ky_04, 
    	R.drawable.thumb_ky_05, 
    	R.drawable.thumb_ky_06, 
    	R.drawable.thumb_ky_07,
    	R.drawable.thumb_ky_08, 
    	R.drawable.thumb_ky_09, 
    	R.drawable.thumb_ky_10, 
    	R.drawable.thumb_ky_11, 
    	R.drawable.thumb_ky_12,
    	R.drawable.thumb_ky_13, 
    	R.drawable.thumb_ky_14, 
    	R.drawable.thumb_ky_15, 
    	R.drawable.thumb_ky_16, 
    	R.drawable.thumb_ky_17, 
    	R.drawable.thumb_ky_18, 
    	R.drawable.thumb_ky_19, 
    	R.drawable.thumb_ky_20, 
    	R.drawable.thumb_ky_21, 
    	R.drawable.thumb_ky_22, 
    	R.drawable.thumb_ky_23, 
    	R.drawable.thumb_ky_24, 
    	R.drawable.thumb_ky_25, 
    	R.drawable.thumb_ky_26, 
    	R.drawable.thumb_ky_27, 
    	R.drawable.thumb_ky_28, 
    	R.drawable.thumb_ky_29, 
    	R.drawable.thumb_ky_30, 
    	R.drawable.thumb_ky_31, 
    	R.drawable.thumb_ky_34, 
    	R.drawable.thumb_ky_35, 
    	R.drawable.thumb_ky_36, 
    	R.drawable.thumb_ky_37, 
    	R.drawable.thumb_ky_38, 
    	R.drawable.thumb_ky_39, 
    	R.drawable.thumb_ky_40, 
    	R.drawable.thumb_ky_41
    };

    /** array of image resource id for overlaying */
    public static final int[] frames = new int[]{
    	R.drawable.alpha, 
    	R.drawable.alpha, 
    	R.drawable.alpha, 
    	R.drawable.frame_ky_01, 
    	R.drawable.frame_ky_02, 
    	R.drawable.frame_ky_03, 
    	R.drawable.frame_ky_04, 
    	R.drawable.frame_ky_05, 
    	R.drawable.frame_ky_06, 
    	R.drawable.frame_ky_07,
    	R.drawable.frame_ky_08, 
    	R.drawable.frame_ky_09, 
    	R.drawable.frame_ky_10, 
    	R.drawable.frame_ky_11, 
    	R.drawable.frame_ky_12,
    	R.drawable.frame_ky_13, 
    	R.drawable.frame_ky_14, 
    	R.drawable.frame_ky_15, 
    	R.drawable.frame_ky_16, 
    	R.drawable.frame_ky_17, 
    	R.drawable.frame_ky_18, 
    	R.drawable.frame_ky_19, 
    	R.drawable.frame_ky_20, 
    	R.drawable.frame_ky_21, 
    	R.drawable.frame_ky_22, 
    	R.drawable.frame_ky_23, 
    	R.drawable.frame_ky_24, 
    	R.drawable.frame_ky_25, 
    	R.drawable.frame_ky_26, 
    	R.drawable.frame_ky_27, 
    	R.drawable.frame_ky_28, 
    	R.drawable.frame_ky_29,
    	R.drawable.frame_ky_30, 
    	R.drawable.frame_ky_31, 
    	R.drawable.frame_ky_34, 
    	R.drawable.frame_ky_35, 
    	R.drawable.frame_ky_36, 
    	R.drawable.frame_ky_37, 
    	R.drawable.frame_ky_38, 
    	R.drawable.frame_ky_39, 
    	R.drawable.frame_ky_40,
    	R.drawable.frame_ky_41};

    /**
     * Holds 0 to 41 in order, so each style's ordinal equals its position and indexOf(n) returns n
     * for 0 to 41.
     */
    public static final int[] indices = new int[]{
    	0, 
    	1, 
    	2, 
    	3, 
    	4, 
    	5, 
    	6, 
    	7, 
    	8, 
    	9,
    	10, 
    	11, 
    	12, 
    	13, 
    	14,
    	15, 
    	16, 
    	17, 
    	18,
    	19, 
    	20, 
    	21, 
    	22,
    	23, 
    	24, 
    	25, 
    	26,
    	27, 
    	28, 
    	29, 
    	30,
    	31, 
    	32, 
    	33, 
    	34,
    	35,
    	36,
    	37,
    	38,
    	39,
    	40,
    	41
    };

    private final int thumbRes;

	private static FrameStyle[] values = new FrameStyle[FrameStyle.count];
	
    static {
        // Static initializers run top to bottom, so this loop must stay after thumbs, frames and
        // indices; placed above them, it would read null arrays.
        for (int i = 0; i < values.length; i++) {
            values[i] = new FrameStyle(
    			FrameStyle.indices[i],
                FrameStyle.zeros[0],
                FrameStyle.thumbs[i],
                FrameStyle.frames[i]);
        }
    };	

    /**
     * Constructor
     * @param ordinal
     * @param borderWidth
     * @param thumbRes
     * @param frameRes
     */
    private FrameStyle(int ordinal, int borderWidth, int thumbRes, int frameRes) {
        // Only the thumbnail id is stored; ordinal, borderWidth and frameRes are not kept, so
        // frames remains the place to look up frame ids.
        this.thumbRes = thumbRes;
    }
    
	/**
     * How many frame styles there are.
     * @return number of frame styles
     */
    public static int size() {
        return FrameStyle.values.length;
    }
    
    /**
     * Return a frame style object by the given index
     * @param index
     * @return
     */
    public static FrameStyle get(int index) {
        // An index outside 0 to 41 throws ArrayIndexOutOfBoundsException.
        return FrameStyle.values[index];
    }
    
    /**
     * Get the index of given ordinal
     * @param ordinalIndex
     * @return the index, or -1 if the ordinal is unknown
     */
    public static int indexOf(int ordinalIndex) {
        // A linear scan of indices that returns the first matching position.
        for (int i = 0; i < FrameStyle.values.length; i++) {
            if (FrameStyle.indices[i] == ordinalIndex)
                return i;
        }
        // if not found, return -1
        return -1;
    }
    
    public static String getAppDirectory() {
    	// Example: a storage root of /sdcard yields /sdcard/KYCamera, with no trailing slash.
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.concat("/KYCamera");
    }

	/**
	 * @return the thumbRes
	 */
	public final int getThumbRes() {
		return thumbRes;
	}

}
