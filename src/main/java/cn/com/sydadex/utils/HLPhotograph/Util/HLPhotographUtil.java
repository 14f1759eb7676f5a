/*
 * Lazily creates one shared instance and writes a Bitmap as a JPEG into an HLPhoto folder at the
 * root of external storage, returning the saved file's path or an empty string.
 */
package cn.com.sydadex.utils.HLPhotograph.Util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class HLPhotographUtil {

    private static volatile HLPhotographUtil instance;
    private HLPhotographUtil() {};
    public static HLPhotographUtil getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and
        // volatile lets other threads see a fully built object.
        if (instance == null) {
            synchronized (HLPhotographUtil.class) {
                if (instance == null) {
                    instance = new HLPhotographUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 保存拍照文件到本地
     * @param photo     图片资源
     * @param quality   保存图片质量, range[1 - 100]
     * @return          保存文件地址
     */
    public String savePhoto(Bitmap photo, int quality) {

        String outputFilePath = Environment.getExternalStorageDirectory().getPath()
                .concat("/")
                .concat("HLPhoto");
        File fileFolder = new File(outputFilePath);
        if (!fileFolder.exists()) {
            // mkdir creates only the last folder, so the external storage root must already exist;
            // if creation fails, the method returns the empty string before any write.
            if (!fileFolder.mkdir()) {
                return "";
            }
        }
        // File names are the current millisecond count followed by .jpg.
        File outputFile = new File(outputFilePath, System.currentTimeMillis() + ".jpg");
        // 1 - 100 区间
        if (quality < 1) {
            // Out-of-range quality is clamped, so 0 becomes 1 and 150 becomes 100.
            quality = 1;
        }else if (quality > 100) {
            quality = 100;
        }
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            // An empty string, never null, signals failure. The stream is closed either way.
            return outputFile.getPath();
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
