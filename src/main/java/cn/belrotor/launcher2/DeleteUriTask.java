/*
 * Runnable that, when run, deletes through the given resolver every row the URI selects, with no
 * extra selection or arguments.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

class DeleteUriTask implements Runnable{
    final LauncherModel model;
    final ContentResolver resolver;
    final Uri uri;

    DeleteUriTask(LauncherModel model, ContentResolver resolver, Uri uri) {
        this.model = model;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        resolver.delete(uri, null, null);
    }
}
