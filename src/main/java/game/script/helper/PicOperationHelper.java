package game.script.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import game.script.GlobalConfInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 关于 图像编码/解码/存储/读取 的小 工具集合
 *
 */

public class PicOperationHelper {

    /**
     * 将base64的bitmap进行解码操作
     *
     * @param dataStr base64文本文件
     * @return 解码后的内容
     */
    public static Bitmap dCode(String dataStr) {
        //获取图片的base64
        String image;
        // Everything after the PNG data-URL prefix is decoded. Other prefixes are not stripped.
        if (dataStr.indexOf("data:image/png;base64,") != -1) {// 带前缀的需要去掉前缀
            image = dataStr.split("data:image/png;base64,")[1];
        } else {//不带前缀的直接赋值
            // decodeByteArray returns null when the bytes are not an image.
            image = dataStr;
        }
        //将图片从base64转为二进制数组
        final byte[] decode = Base64.decode(image, Base64.DEFAULT);
        //将二进制数字转为bitmap
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 将bitmap data存储到自制定路径下
     *
     * @param mContext  上文
     * @param userIcon bitmap信息
     * @return 是否保存成功
     */
    public static boolean saveFileToLocalPath(Context mContext, Bitmap userIcon) {
        // 拼接文件保存路径 String
        final String userIconPathStr =
                "Pictures/" + System.currentTimeMillis() + ".jpg";
        // 获取本地 文件对象
        final File mLocalPathFile = new File(Environment.getExternalStorageDirectory(), userIconPathStr);

        // The Pictures folder must already exist, because it is not created here. The file name is
        // based on the current time, so it is unique per millisecond.
        // 获取文件输出流对象
        try (final FileOutputStream fOutputStream = new FileOutputStream(mLocalPathFile)) {
            // 将文件内容 写入到本地对应 路径位置中
            final boolean saveIconSuccess =
                    userIcon.compress(Bitmap.CompressFormat.JPEG, 60, fOutputStream);
            // 调用 flush() 方法，则将byte[] 字节数组中的字节写入到指定的输出流中。
            fOutputStream.flush();
            // 关流
            fOutputStream.close();
            // 将其他应用可以看见此文件
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    mLocalPathFile.getAbsolutePath(), userIconPathStr, null);
            // 返回 保存图片的结果
            return saveIconSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将bitmap data存储到自制定路径下
     *
     * @param bitmapData  bitmap信息 json str
     * @return 是否保存成功
     */
    public static boolean saveImage2Local(String bitmapData) throws Exception{
        // 解析json
        final JSONObject message = new JSONObject(bitmapData);
        //获取base64
        final String base64 = message.getString("base64");
        // Strings shorter than 300 characters are rejected before "id" is read.
        if (base64.length() < 300) {
            return false;
        } else {
            final int actId = message.getInt("id");
            final Bitmap actBitmap = PicOperationHelper.dCode(base64);
            return actBitmap != null && PicOperationHelper.savePicToAssetsDir(actId, actBitmap);
        }
    }

    /**
     * 保存数据到 http/egret/game/static_actimg/
     *
     * @param actIdStr act储存图片名称
     * @param bitmap 图片内容
     * @return 是否保存成功
     */
    public static boolean savePicToAssetsDir(int actIdStr,Bitmap bitmap) {
        // 储存地址路径
        final String docPath = GlobalConfInfo.preloadPath + "http/egret/game/static_actimg/";
        // 根据文件路径创建 文件对象
        final File mFileRoot = new File(docPath);
        // 保存图片的地址 不存在，则新建文件
        if(!mFileRoot.exists()){
            // mkdir creates only the last level, so the directories above static_actimg must
            // already exist.
            mFileRoot.mkdir();
        }
        // The same id always maps to the same file, e.g. id 12 becomes "Activity12.jpg", so a
        // repeat call overwrites it.
        final File file = new File(mFileRoot, "Activity" + actIdStr + ".jpg");

        // 获取文件输出流对象
        try (final FileOutputStream fOutputStream = new FileOutputStream(file)) {
            // 将文件内容 写入到本地对应 路径位置中
            final boolean saveIconSuccess =
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOutputStream);
            // 返回 保存图片的结果
            return saveIconSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * description : 将bitmap转换成 base64
     * note: 并不带image/png之类的前缀部分
     *
     * @param bitmap 图片
     * @return base64 字符串，bitmap 为空时返回 null
     */
    public static String bitmap2Base64(Bitmap bitmap) {

        // Encodes as JPEG quality 50 with no prefix. Base64.DEFAULT inserts line breaks in long
        // output. A null bitmap returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream twice has no effect, so this second close does no
            // harm.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
