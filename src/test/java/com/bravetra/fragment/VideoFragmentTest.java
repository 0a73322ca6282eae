/*
 * Checks VideoFragment.getFileSize: two decimals in the largest of B, KB, MB and GB that is no
 * bigger than the size, with zero as plain 0B.
 */
package com.bravetra.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bravetra.fragment.VideoFragment.getFileSize;
import static org.junit.Assert.assertEquals;

/** The size text of the video list. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Test
    public void fileSizeUsesTheLargestUnitBelowTheSize() {
        assertEquals("0B", getFileSize(0));
        assertEquals("1023.00B", getFileSize(1023));
        assertEquals("1.00KB", getFileSize(1024));
        assertEquals("1.50KB", getFileSize(1536));
        assertEquals("1.00MB", getFileSize(1048576));
        assertEquals("1.00GB", getFileSize(1073741824L));
        // 2684354560 is 2.5 × 1073741824, hence 2.50GB.
        assertEquals("2.50GB", getFileSize(2684354560L));
    }
}
