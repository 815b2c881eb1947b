/*
 * Robolectric tests of the home screen's picture lists against a local content server, followed by
 * direct tests of CatRepository. The offline test stops the server, seeds a cached fix list and
 * picture files, and checks the bundled list, the clean-up and the exit dialog. The online tests
 * serve an edited JsonServlet.json from a temporary folder and check merging, the stored list
 * token and the update dialog. The last test drives CatRepository directly: merging by name,
 * category order, subscriber pages, and unlocks stored in MMKV.
 */
package pixel.art.paint.color.by.number.draw;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.db.CacheManager;
import com.tencent.mmkv.MMKV;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.PageCat;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import server.ContentServer;

/** The home screen's picture lists, and the list rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest extends HomeTestBase {
    /**
     * The bundled pictures, in the order getCatPages(0) is expected to return them when no online
     * entries are added.
     */
    static final String LOCAL = "tc_000004981,tc_000005851,tc_000006001";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins page names with commas so a whole list is compared as one string; an empty list gives
     * "".
     */
    static String names(List<PageInfo> pages) {
        List<String> names = new ArrayList<>();
        for (PageInfo p : pages) names.add(p.name);
        return String.join(",", names);
    }

    /**
     * Only a dialog still showing counts, so one already dismissed is not taken as shown.
     */
    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void offlineShowsBundledPicturesAppliesFixListAndAsksBeforeExit() throws Exception {
        serve();
        server.stop(); // nothing answers
        // Picture a has type 1 and b has type 0; the checks below expect every file of a removed,
        // but only b's .work file.
        CacheManager.getInstance().put("key_image_fix_list_cache",
                "{\"content\":[{\"name\":\"a\",\"type\":\"1\"},{\"name\":\"b\",\"type\":\"0\"}]}".getBytes(UTF_8));
        File img = new File(StoragePaths.getImageDir()), dl = new File(StoragePaths.getDownloadDir());
        img.mkdirs();
        // a's downloaded svg, rendered png, saved work and work png, all expected to be deleted.
        List<File> aFiles = Arrays.asList(new File(dl, "a.svg"), new File(img, "a.png"), new File(img, "a.work"), new File(img, "a_work.png"));
        File bSvg = new File(dl, "b.svg"), bWork = new File(img, "b.work");
        for (File f : aFiles) f.createNewFile();
        bSvg.createNewFile();
        bWork.createNewFile();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String error = home.getString(R.string.network_error);
        // Polls until the network-error toast appears, so the failed request has finished before
        // the lists are checked.
        waitFor("network error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LOCAL, names(CatRepository.getInstance().getCatPages(0)));
        // The bundled png is expected to be copied into the image folder.
        assertTrue(new File(img, "tc_000006001.png").exists());
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());
        for (File f : aFiles) assertFalse(f.getName(), f.exists());
        assertTrue(bSvg.exists());
        // For type 0, b.svg is kept and b.work is deleted.
        assertFalse(bWork.exists());

        home.onBackPressed();
        // Back on the home screen asks for confirmation through a dialog instead of leaving.
        assertTrue(shownDialog() != null);
    }

    @Test
    public void onlineListIsMergedTokenKeptAndNewerVersionOffersUpdate() throws Exception {
        File dir = tmp.newFolder();
        String list = new String(Files.readAllBytes(new File(ContentServer.DATA, "JsonServlet.json").toPath()), UTF_8);
        // Raising isUpdate from 0 to 999999 makes the served list claim a newer version, which
        // should bring up the update dialog.
        Files.write(new File(dir, "JsonServlet.json").toPath(), list.replace("\"isUpdate\": 0", "\"isUpdate\": 999999").getBytes(UTF_8));
        // The edited copy is in the temporary folder passed alongside ContentServer.DATA.
        serve(dir, ContentServer.DATA);

        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("update dialog", () -> shownDialog() != null);
        // The merged list keeps the three bundled pictures first, then the two that only the
        // online list has.
        assertEquals(LOCAL + ",tc_000007001,tct_000007002", names(CatRepository.getInstance().getCatPages(0)));
        // A picture in both lists keeps the bundled entry, so isFromCache stays true.
        assertTrue(CatRepository.getInstance().findPage("tc_000004981").isFromCache);
        assertEquals("list-1", App.getInstance().readString("key_image_list_token", ""));

        // A second launch is expected to send the stored token back, which the request filter
        // below looks for as token=list-1.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("second list request", () -> server.requests.stream().filter(r -> r.contains("/JsonServlet")).count() == 2);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/JsonServlet") && r.contains("token=list-1")));
    }

    @Test
    public void listWithoutContentStillKeepsTokenAndShowsTabs() throws Exception {
        File dir = tmp.newFolder();
        // A response with a token but no content; the cached list below also has no content.
        Files.write(new File(dir, "JsonServlet.json").toPath(), "{\"token\": \"list-2\", \"isUpdate\": 0}".getBytes(UTF_8));
        CacheManager.getInstance().put("key_image_list_cache", "{\"isUpdate\": 0}".getBytes(UTF_8));
        serve(dir, ContentServer.DATA);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("token", () -> App.getInstance().readString("key_image_list_token", "").equals("list-2"));
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());
        // With no content online or in the cache, the list falls back to the bundled pictures
        // alone.
        assertEquals(LOCAL, names(CatRepository.getInstance().getCatPages(0)));
    }

    /**
     * Builds a bare page with only the fields the merge and ordering rules read.
     */
    static PageInfo page(String name, int cat, int sequence, int saleType, boolean local) {
        PageInfo p = new PageInfo();
        p.name = name;
        p.pageCat = new PageCat();
        p.pageCat.catId = cat;
        p.sequence = sequence;
        p.saleType = saleType;
        p.isFromCache = local;
        return p;
    }

    @Test
    public void listsMergeByNameCategoriesFollowSequenceAndUnlocksOutliveRestart() {
        CatRepository repo = CatRepository.getInstance();
        repo.setLocalList(Arrays.asList(page("a", 2, 2, 0, true), page("b", 4, 1, 2, true)));
        // a is in both lists: locally in category 2 with sequence 2, online in category 3 with
        // sequence 1; c is only online.
        repo.setOnlineList(Arrays.asList(page("a", 3, 1, 0, false), page("c", 3, 1, 1, false)));
        assertEquals("a,b,c", names(repo.getCatPages(0)));
        assertTrue(repo.findPage("a").isFromCache);
        // a keeps its local category 2 with sequence 2, so 2 comes after categories 4 and 3, which
        // both have sequence 1.
        assertArrayEquals(new int[]{4, 3, 2}, repo.catOrder);
        // Category 3 holds only c, which shows the online entry for a did not move a into it.
        assertEquals("c", names(repo.getCatPages(3)));
        // b is the only page with saleType 2, and the only subscriber page.
        assertEquals("b", names(repo.subscriberPages));

        CatRepository.setUnlocked("c", true);
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/TapColoring";
        MMKV.initialize(dir + "-before");
        // Opening another folder first and then the real one makes the next reads come from the
        // stored folder, as after a restart.
        MMKV.initialize(dir); // as after a restart: the store is read again from its folder
        assertTrue(CatRepository.isUnlocked("c"));
        // A picture never unlocked reads as locked.
        assertFalse(CatRepository.isUnlocked("a"));
    }
}
