/*
 * Saves a Bitmap as a JPEG file in an "HLPhoto" folder at the external storage root and returns
 * the file's path. It returns "" if the folder can't be created or the write throws. Access goes
 * through a lazily created singleton guarded by double-checked locking.
 */
package cn.com.sydadex.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class HLPhotographUtil {

    /**
     * volatile is needed so that double-checked locking never lets another thread see a partly
     * constructed instance.
     */
    private static volatile HLPhotographUtil instance;

    private HLPhotographUtil() {
    }

    public static HLPhotographUtil getInstance() {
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
     * 保存图片
     *
     * @param bitmap  bitmap
     * @param quality 质量 1-100
     * @return 图片地址
     */
    public String savePhoto(Bitmap bitmap, int quality) {
        // 文件夹路径
        String dir = "HLPhoto";
        String path = Environment.getExternalStorageDirectory().getPath().concat("/").concat(dir);

        // 文件夹不存在，创建
        File directoryFile = new File(path);
        boolean isDirectory = true;
        if (!directoryFile.exists()) {
            // mkdir creates only the last folder and returns false on failure, which skips saving
            // and leads to the "" result.
            isDirectory = directoryFile.mkdir();
        }

        // 如果文件夹创建成功，保存图片
        if (isDirectory) {
            // 照片地址
            String photoPath;
            // 保存图片
            // 图片名字
            String photoName = System.currentTimeMillis() + ".jpg";
            // The file name comes from the millisecond clock, so two saves in the same millisecond
            // write to the same file.
            File photoFile = new File(path, photoName);

            // quality 必须大于 0，不大于 100
            if (quality < 1) {
                // Clamps quality to the range 1 to 100, e.g. 0 becomes 1 and 150 becomes 100.
                quality = 1;
            } else if (quality > 100) {
                quality = 100;
            }

            try (FileOutputStream outputStream = new FileOutputStream(photoFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                // The stream is closed even if compress or flush throws; a partial file may remain.
                photoPath = photoFile.getPath();
                return photoPath;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Returned when the folder is missing or the write threw; if "HLPhoto" exists as a plain
        // file, opening the stream fails and ends here as well.
        return "";
    }
}
