/*
 * Checks the asset scan screen against the school server. Each row of scans pairs a scanned code
 * with texts that its result screen must show. For each row the driver queues the code, the Asset
 * scan entry is tapped, the CaptureResultActivity is checked and then left with back. The rows
 * cover an asset, a room, a device and a code that the server does not know.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.AppDriver.string;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.view.CaptureResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The asset scan reads a code, the school's leXue server says what it is: an asset, a room, a device or nothing. */
@RunWith(RobolectricTestRunner.class)
public class AssetScanTest {

    @Test
    public void scannedCodesShowTheAssetTheRoomOrTheDevice() throws Exception {
        AppDriver app = AppsTest.appsTab("teacher", "teacher123");
        String[][] scans = {
                {"ZC-0001", "[item_title] Projector", "[item_title] Classroom 3-1", "[item_title] Wang Fang"},
                {"FJ-0301", string(R.string.capture_room, 2), "[item_title] Piano", "[item_subtitle] ZC-0001"},
                {"SB-0001", "[item_title] Heating boiler", "[item_title] Running", string(R.string.capture_device_status)},
                {"XX-9", string(R.string.capture_not_found), "[item_subtitle] XX-9", string(R.string.capture_result_title)}};
        for (String[] scan : scans) {
            // The code is queued before the tap that starts the scan.
            app.scanNext(scan[0]);
            app.tap("Asset scan");
            assertTrue(app.current() instanceof CaptureResultActivity);
            for (int i = 1; i < scan.length; i++) {
                // The message names the code and the missing text, so a failure shows which row
                // and which line failed.
                assertTrue(scan[0] + ": " + scan[i], app.allText().contains(scan[i]));
            }
            app.back();
        }
    }
}
