package pixel.art.paint.color.by.number.draw.common;

import pixel.art.paint.color.by.number.draw.App;

/** Reads the bundled picture list ahead of time on the work thread, so the home screen finds it ready. */
public class ResourcePreloader {

    public static void preload() {
        App.postToWorkThread(new Runnable() {
            @Override
            public void run() {
                StoragePaths.readLocalData(App.getContext());
            }
        });
    }
}
