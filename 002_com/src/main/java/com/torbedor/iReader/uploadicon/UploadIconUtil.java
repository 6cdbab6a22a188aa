/*
 * Static helpers for picking, preparing and uploading an icon image. Gallery images come from
 * MediaStore queries, filtered by isValidImage and grouped into Album objects. Thumbnails are
 * decoded at thumbWidth by thumbHeight, which adjustThumbSize may raise, so it should run before
 * decoding. A chosen file can be downscaled into the cache dir and sent by startUpload.
 * startUpload reports back through the activity's Handler and reads the static uploadUrl. That
 * field is set earlier by openUploadIcon or notifyUploadUrl, along with uploadCallback,
 * sliceEnabled and useFilePath. thumbnailPaths is filled by loadThumbnails and read by
 * getThumbnailPath and getAlbumThumbnail.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dj.qinxian.R;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.download.BaseBackupTask;
import com.torbedor.iReader.core.download.DownloadListener;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadIconUtil {
    public static int                 tempCounter;
    /**
     * 5 * 1024 = 5120 bytes. isValidImage drops images whose known size is below this.
     */
    private static int                minImageSize      = 5 * 1024;
    /**
     * Images in a bucket with exactly this display name are excluded.
     */
    private static String             cacheBucketName   = "cache";
    /**
     * Defaults to a 160 by 120 thumbnail, together with thumbHeight. adjustThumbSize may raise
     * both.
     */
    private static int                thumbWidth        = 160;

    public final static int           REQUEST_CAMERA    = 187;
    private static int                thumbHeight       = 120;
    public final static int           REQUEST_ALBUM     = 188;
    public final static int           REQUEST_CROP      = 186;

    public static boolean             isUploading;
    public static String              uploadCallback    = "";
    public static String              pendingPath       = "";
    public static final String        FILE_PATH_KEY     = "filePath";
    public static boolean             sliceEnabled      = true;
    /**
     * 用于保存当前使用的上传链接
     */
    public static String              uploadUrl         = "";
    /**
     * Both the camera intent's output file and getCameraUri point at this path.
     */
    public static String              cameraImagePath   = PATH.getCacheDir() + "user_carame.jpg";
    public static boolean             useFilePath       = false;
    /**
     * Maps a MediaStore image id string to its thumbnail file path.
     */
    private static HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    public static BaseBackupTask startUpload(ActivityBase activity, String filePath, boolean isSlice) {
        // Uses the static uploadUrl, so a URL must already have been stored by openUploadIcon or
        // notifyUploadUrl.
        return startUploadTask(activity, uploadUrl, filePath, isSlice);
    }

    public static BaseBackupTask startUploadTask(final ActivityBase activity, String URL, String filePath, boolean isSlice) {
        // The dialog appears before the task starts. Only results 0 and 5 are handled below, and
        // both hide it.
        APP.showProgressDialog(APP.getString(R.string.upload_icon_msg_wait));
        BaseBackupTask task = new BaseBackupTask();
        task.setListener(new DownloadListener() {
            @Override
            public void onResult(int result, Object obj) {
                switch (result) {
                    case 0:
                        APP.hideProgressDialog();
                        // Result 0 sends the empty message 8101 to the activity's handler.
                        activity.getHandler().sendEmptyMessage(8101);
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        Message msg55 = new Message();
                        msg55.what = 8100;
                        // Result 5 forwards obj as a string in message 8100, so obj must be
                        // non-null here. It also marks SlideManager for an update.
                        msg55.obj = obj.toString();
                        activity.getHandler().sendMessage(msg55);
                        SlideManager.getInstance().setNeedUpdate(true);
                        break;
                }
            }
        });
        // The file is sent under the form field name "upfile", with slicing as requested.
        task.upload(filePath, URL, "upfile", isSlice);
        task.start();
        return task;
    }

    /**
     * Reads every row of the external thumbnails table into thumbnailPaths. A later row with the
     * same image id overwrites the earlier one. The map is never cleared here, so repeated calls
     * only add or overwrite entries. The cursor is closed in finally even if reading throws.
     */
    public static void loadThumbnails(Context ctx) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            String[] projection = {
                    Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA
            };
            String sortOrder = null;
            cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int numRows = cursor.getCount();
                String imageId;
                String data;
                for (int i = 0; i < numRows; ++i) {
                    imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    thumbnailPaths.put(imageId, data);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one Album per distinct entry, using Album's equals. The newest row by DATE_TAKEN
     * comes first, so each stored album is made from its group's most recent image. Each later
     * match increments mNum on the stored album instead of adding a new one.
     */
    public static ArrayList<Album> loadAlbums(Context context) {
        String[] projection = {
                Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.BUCKET_ID, Media.SIZE
        };
        String sortOrder = Media.DATE_TAKEN + " DESC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
        } catch (Exception e) {
        }
        ArrayList<Album> albums = new ArrayList<Album>();
        if (cursor == null) {
            return albums;
        }
        try {
            String workDir = PATH.getWorkDir();
            // The prefix is the storage directory with a dot appended. Paths starting with it are
            // rejected by isValidImage.
            String storageDir = SDCARD.getStorageDir() + ".";
            while (cursor.moveToNext()) {
                if (!isValidImage(cursor, workDir, storageDir)) {
                    continue;
                }
                String id = cursor.getString(cursor.getColumnIndex(Media._ID));
                int bucketId = cursor.getInt(cursor.getColumnIndex(Media.BUCKET_ID));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                Album album = new Album(id, bucketId, bucketDisplayName, path, 0);
                // The URI is fixed before the contains check, so equality sees the final Album.
                fixAlbumUri(album);
                if (!albums.contains(album)) {
                    albums.add(album);
                } else {
                    Album originAlbum = albums.get(albums.indexOf(album));
                    originAlbum.mNum++;
                }
            }
        } finally {
            Util.close(cursor);
        }
        return albums;
    }

    public static Bitmap loadAlbumThumbnail(Album album) {
        return decodeThumbnail(album.getUri());
    }

    /**
     * Opens the content URI read-only and decodes the whole image. It then cuts a centred
     * thumbWidth by thumbHeight thumbnail, letting ThumbnailUtils recycle the full bitmap. Null
     * arguments or file errors return null.
     */
    public static Bitmap getThumbnail(Context context, Uri albumUri) {
        if (context == null || albumUri == null) {
            return null;
        }
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(albumUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(image, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("NewApi")
    public static Bitmap decodeThumbnail(Uri albumUri) {
        if (ContentResolver.SCHEME_CONTENT.equals(albumUri.getScheme())) {
            return getThumbnail(APP.getAppContext(), albumUri);
        }
        Bitmap origin = BitmapFactory.decodeFile(albumUri.getPath());
        Bitmap bm = ThumbnailUtils.extractThumbnail(origin, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // The full-size decode is recycled here only if it is not null and still alive.
        if (origin != null && !origin.isRecycled())
            origin.recycle();
        return bm;
    }

    public static Uri getCameraUri() {
        return Uri.parse(cameraImagePath);
    }

    public static ArrayList<Album> loadAlbumImages(int bucketId, Context context) {
        ArrayList<Album> images = new ArrayList<Album>();
        ContentResolver resolver = context.getContentResolver();
        // bucketId is an int, so concatenating it needs no quoting.
        String selection = Media.BUCKET_ID + " = " + bucketId;
        String[] projection = {
                Media.DATA, Media.TITLE, Media._ID,
                Media.BUCKET_DISPLAY_NAME, Media.SIZE, Media.MIME_TYPE
        };
        String sortOrder = Media.DATE_ADDED + " DESC";
        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
        if (cursor != null) {
            String workDir = PATH.getWorkDir();
            String storageDir = SDCARD.getStorageDir() + ".";
            while (cursor.moveToNext()) {
                if (!isValidImage(cursor, workDir, storageDir)) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                String bucketIdName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                // The numeric id is converted to a string for the Album.
                Album image = new Album(id + "", path, bucketIdName, title, 1, 0, 0, mimeType);
                fixAlbumUri(image);
                images.add(image);
            }
            cursor.close();
        }
        return images;
    }

    public static Intent createCameraIntent() {
        File photoFile = new File(cameraImagePath);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the photo to cameraImagePath instead of returning a
        // small preview.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getFileUrl(APP.getAppContext(), photoFile));
        return takePictureIntent;
    }

    public static int getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Converts bytes to whole megabytes by integer division. For example, 1,610,612,736 bytes
        // gives 1536.
        int availableMegs = (int) (mi.availMem / 1024 / 1024);
        return availableMegs;
    }

    public static int dpToPx(int dp) {
        // Adds 1 before truncating. For example, 10 dp at density 1.5 gives 15 + 1 = 16 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, APP.getAppContext().getResources()
                .getDisplayMetrics()) + 1);
    }

    public static String getThumbnailPath(Album album) {
        // Returns null if loadThumbnails has not run or found no thumbnail for this id.
        return thumbnailPaths.get(album.mId);
    }

    /**
     * Always stores the URL for startUpload. Among the checked activity types, only
     * ActivityOnlineBase is also given it directly.
     */
    public static void notifyUploadUrl(Activity activity, String url) {
        uploadUrl = url;
        if (activity instanceof ActivityUploadIcon) {
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase) activity).setUploadUrl(url);
        } else if (activity instanceof ActivityBookShelf) {
        }
    }

    /**
     * Pads get 240 by 180. Phones with at least 640 * 1600 = 1,024,000 pixels get 200 by 150. For
     * example, 1080x1920 = 2,073,600 qualifies, while 720x1280 = 921,600 keeps the current size.
     * Nothing resets the values, so a raised size stays.
     */
    public static void adjustThumbSize() {
        DeviceInfor.ScreenType type = DeviceInfor.mScreenType;
        int screenSize = DeviceInfor.DisplayHeight() * DeviceInfor.DisplayWidth();
        if (type == DeviceInfor.ScreenType.PAD) {
            thumbWidth = 240;
            thumbHeight = 180;
        } else if (type == DeviceInfor.ScreenType.PHONE) {
            if (screenSize >= 640 * 1600) {
                thumbWidth = 200;
                thumbHeight = 150;
            }
        }
    }

    /**
     * Missing JSON keys fall back to defaults: empty strings, slicing on, position 0 and filePath
     * off. All options are stored in the static fields before routing. Routing picks the first
     * match among an ActivityUploadIcon, an ActivityOnlineBase and a CustomWebView's fragment.
     * Otherwise the activity must be an ActivityBase, or the cast throws.
     */
    public static void openUploadIcon(final Activity activity, AbsDownloadWebView downloadWebView, JSONObject jsonObject) {
        final String url = jsonObject.optString("uploadUrl");
        final String callback = jsonObject.optString("uploadCallback");
        boolean isSlice = jsonObject.optBoolean("isSlice", true);
        final int position = jsonObject.optInt("pos", 0);
        // This local shadows the static field of the same name and is copied into it below.
        boolean useFilePath = jsonObject.optBoolean("filePath", false);

        UploadIconUtil.uploadUrl = url;
        UploadIconUtil.uploadCallback = callback;
        UploadIconUtil.sliceEnabled = isSlice;
        UploadIconUtil.useFilePath = useFilePath;

        if (activity instanceof ActivityUploadIcon) {
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase) activity).setUploadUrl(url, position);
        } else if (downloadWebView != null && downloadWebView instanceof CustomWebView) {
            ((CustomWebView) downloadWebView).getFragment().setUploadUrl(url, position);
        } else {
            final CoverFragmentManager coverFragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
            // Runs on the application handler. Message 910028, with the URL and position, goes to
            // the top cover fragment. If that fragment is a LoginFragment, it goes to the one
            // beneath instead.
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (coverFragmentManager != null) {
                        // skip a login page lying on top
                        int lastIndex1 = 0;
                        if (coverFragmentManager.getFragmentByLastIndex(0) instanceof LoginFragment) {
                            lastIndex1 = 1;
                        }
                        if (coverFragmentManager.getFragmentByLastIndex(lastIndex1) != null && coverFragmentManager.getFragmentByLastIndex(lastIndex1).getHandler() != null) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("uploadUrl", url);
                            bundle.putInt("position", position);
                            msg.what = 910028;
                            msg.setData(bundle);
                            coverFragmentManager.getFragmentByLastIndex(lastIndex1).getHandler().sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * A bounds-only decode gives the size. inSampleSize is then floor(sqrt(width * height * 4 / 1
     * MiB)), with the long cast keeping the product from overflowing int. For 4000x3000, that is
     * 48,000,000 / 1,048,576 = 45, and sqrt gives 6. The decoder rounds 6 down to 4, giving
     * 1000x750. Images under about 512x512 give 0 and decode at full size. The new path is
     * returned even if nothing was written.
     */
    public static String compressToCache(String path, String newName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = (int) Math.sqrt((long) options.outWidth * options.outHeight * 4 / (1024 * 1024));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String newPath = PATH.getCacheDir() + newName;
        saveBitmap(bitmap, newPath);
        return newPath;
    }

    /**
     * Rejects empty paths and sizes from 1 to 5119 bytes. A size of 0 passes. It also rejects
     * paths under workDir or internalDir and the "cache" bucket. The cursor must project SIZE,
     * BUCKET_DISPLAY_NAME and DATA.
     */
    public static boolean isValidImage(Cursor cursor, String workDir, String internalDir) {
        int fileSize = cursor.getInt(cursor.getColumnIndex(Media.SIZE));
        String bucketName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
        String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean condition = fileSize < minImageSize && fileSize > 0;
        if (condition
                || path.startsWith(workDir)
                || path.startsWith(internalDir)
                || cacheBucketName.equals(bucketName)) {
            return false;
        }
        return true;
    }

    public static void saveBitmap(Bitmap bitmap, String newPath) {
        File file = new File(newPath);
        try {
            // Any old file is deleted first, so a null bitmap leaves no file at newPath.
            if (file.exists()) {
                file.delete();
            }
            if (bitmap == null) {
                return;
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Written as JPEG at full quality. Errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fixAlbumUri(Album album) {
        if (Util.isGreaterAndroidP()) {
            album.setUri(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + album.mId));
        }
    }

    public static String compressIcon(String path) {
        // Uses a fixed name, so each call overwrites the previous compressed icon.
        return compressToCache(path, "icon_photo_cache.jpg");
    }

    public static void insertImageToMediaStore(String path) {
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, path);
        values.put(Images.Media.DESCRIPTION, "save image ---");
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        // Requires a current activity from APP to reach a ContentResolver.
        APP.getCurrActivity().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Bitmap getAlbumThumbnail(Album album, Context context) {
        Bitmap thumb = null;
        // Prefers the thumbnail file recorded by loadThumbnails and marks hasThum. Otherwise it
        // decodes a thumbnail from the album's URI.
        if (thumbnailPaths != null && thumbnailPaths.get(album.mId) != null) {
            album.hasThum = true;
            thumb = BitmapFactory.decodeFile(thumbnailPaths.get(album.mId));
        } else {
            album.hasThum = false;
            thumb = UploadIconUtil.loadAlbumThumbnail(album);
        }
        return thumb;
    }

}
