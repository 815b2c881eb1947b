package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import server.ContentServer;

/** The paint screen loads a bundled, a local, a downloaded svg or zip picture; failures and retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintLoadTest extends PaintTestBase {

    private static int colours(ColorPaintActivity a) {
        return a.findViewById(R.id.load_data_layout).getVisibility() == View.GONE ? board(a).getColorInfoList().size() : -1;
    }

    @Test
    public void loadsEachKindOfPictureAndRetriesAfterANetworkFailure() throws Exception {
        // bundled: 4 squares in 2 colours, the first colour picked
        ColorPaintActivity a = open("svglocal/tc_000004981.svg", "tc_000004981", true);
        assertEquals(2, colours(a));
        assertEquals(4, board(a).mRegionList.size());
        assertEquals(0, picked(a));
        assertEquals("0%", percent(a));

        File missing = Files.createTempDirectory("paint").toFile();
        serve(missing, ContentServer.DATA);
        // downloaded as <name>.svg, then a local file: no second request
        a = open("https://cdn.example/color/files/tc_000007001.svg", "tc_000007001", false);
        assertTrue(colours(a) > 0);
        assertTrue(new File(StoragePaths.getDownloadDir(), "tc_000007001.svg").exists());
        int requests = server.requests.size();
        a = open("https://cdn.example/color/files/tc_000007001.svg", "tc_000007001", false);
        assertTrue(colours(a) > 0);
        assertEquals(requests, server.requests.size());

        // a tct picture comes as a zip and is unpacked
        a = open("https://cdn.example/color/files/tct_000007002.zip", "tct_000007002", false);
        assertTrue(colours(a) > 0);
        assertTrue(new File(StoragePaths.getDownloadDir(), "tct_000007002.svg").exists());

        // not on the server: the network failure layout, and retry once it is there
        a = open("https://cdn.example/color/files/tc_000009999.svg", "tc_000009999", false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_data_failed_network_layout).getVisibility());
        Files.write(new File(missing, "tc_000009999.svg").toPath(), PICTURE.getBytes());
        ColorPaintActivity retried = a;
        click(a, R.id.load_retry_btn);
        waitFor("retry", () -> colours(retried) == 3);

        // neither a file nor a url, or a broken picture: the plain failure layout
        a = open("nowhere", "tc_000000000", false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_data_failed_layout).getVisibility());
        a = open("svglocal/none.svg", "none", true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_data_failed_layout).getVisibility());
    }
}
