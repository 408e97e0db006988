/*
 * Saves a device's last decoded YUV frame as a JPEG on external storage and records the file path
 * for that device in a local database. saveImg checks the device id and frame, writes the file
 * through imageShort, then runs updateLastImgDB on a new thread so the database work stays off the
 * caller's thread. imageShort builds the path from the storage root, a folder, a name and a
 * suffix, and posts an EventBus event only when the suffix is non-empty. updateLastImgDB replaces
 * any existing row for the device and posts its event only when it does so.
 */
package com.example.yeelens.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.example.yeelens.event.MyEvent;
import com.example.yeelens.network.CameraItem;
import com.example.yeelens.network.CameraManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 用于保存设备最后一帧图片，并更新数据库中最后一次图片的信息
 *
 */
public class DecodeBitmapUtils {

    /**
     * 保存最后一帧图片并更新数据库
     * @param context
     * @param mDeviceUid
     * @param m_yuvUsed
     * @param m_nWidthUsed
     * @param m_nHeightUsed
     */
    public static void saveImg(final Context context, String mDeviceUid, byte[] m_yuvUsed, int m_nWidthUsed, int m_nHeightUsed){
        // The id is both the camera lookup key and the file name, so an empty id stops everything
        // here.
        if (TextUtils.isEmpty(mDeviceUid)){
            return;
        }
        CameraItem mCameraItem = CameraManager.getCameraItem(mDeviceUid);
        //1.如果当前item为空 2.当前解码的byte相关信息为空
        if (mCameraItem == null || m_yuvUsed == null || m_nWidthUsed == 0 || m_nHeightUsed == 0){
            return;
        }
        // This bitmap only decides whether to save; imageShort decodes the YUV data again to write
        // the file.
        Bitmap mBitmap = BitMapUtils.createMyBitmap(m_yuvUsed, m_nWidthUsed, m_nHeightUsed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mBitmap != null){
            //保存路径
            imageShort(m_yuvUsed, m_nWidthUsed, m_nHeightUsed, "/YeeLens_Demo/LastBmp/",mDeviceUid, "");
            // Must match the path imageShort builds: storage root + folder + device id + empty
            // suffix.
            String uri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YeeLens_Demo/LastBmp/" + mDeviceUid;
            //保存到数据库中
            final HttpDeviceImageBean deviceImageBean = new HttpDeviceImageBean();
            deviceImageBean.setDeviceId(mDeviceUid);
            deviceImageBean.setImageUrl(uri);
            Log.d("savebmp","String"+ ByteUtils.bytesToHexString(out.toByteArray()).length());

            // Each call starts a fresh thread for the lookup and write; context is final so the
            // anonymous class can capture it.
            new Thread(){
                @Override
                public void run() {
                    updateLastImgDB(context,deviceImageBean);
                }
            }.start();
        }
    }

    /**
     * 更新数据库中对象
     * @param mContext
     * @param deviceImageBean
     */
    public static void updateLastImgDB(Context mContext,HttpDeviceImageBean deviceImageBean) {
        try {
            //在mContext/databases目录下查找名为"lastimg"的数据库，如果不存在，就创建一个
            DbUtils db = DbUtils.create(mContext,"lastimg");
            db.configAllowTransaction(true);
            db.configDebug(false);

            HttpDeviceImageBean tmp = db.findFirst(Selector.from(HttpDeviceImageBean.class).where("deviceId", "=", deviceImageBean.getDeviceId()));
            if(tmp == null) {
                db.save(deviceImageBean);
            } else {
                // An existing row is replaced by delete then save; the save.success event fires
                // only on this path, not when a device's first row is saved.
                db.delete(HttpDeviceImageBean.class, WhereBuilder.b("deviceId", "==", deviceImageBean.getDeviceId()));
                db.save(deviceImageBean);
                //表示更新成功
                MyEvent myEvent = new MyEvent("com.auvilink.save.success");
                Bundle bundle = new Bundle();
                bundle.putString("deviceId",deviceImageBean.getDeviceId());
                myEvent.set_bundle(bundle);
                //从订阅者(接收者)那里去查找对应的事件,找到就会回调里面相应的方法
                EventBus.getDefault().post(myEvent);
            }
            Log.d("savebmp","保存成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将yuv数据保存为JPEG图片
     * @param m_yuvUsed
     * @param m_nWidthUsed
     * @param m_nHeightUsed
     * @param fileName
     */
    public static void imageShort(byte[] m_yuvUsed, int m_nWidthUsed, int m_nHeightUsed, String fileName, String bitName, String type){
        // Returns silently without external storage or frame data; nothing is written and no event
        // is posted.
        if (!SDcardUtil.isHasSdcard()){
            return;
        }
        if (m_yuvUsed == null || m_nWidthUsed == 0 || m_nHeightUsed == 0){
            return;
        }
        Bitmap mBitmap = BitMapUtils.createMyBitmap(m_yuvUsed, m_nWidthUsed, m_nHeightUsed);
        Log.d("savebmp", "imageShort");
        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+fileName;
        File dir=new File(path);
        // The parts are joined as given, so fileName must begin and end with a separator; example:
        // root + /YeeLens_Demo/LastBmp/ + id + a suffix such as .jpg.
        String filepath = path + bitName + type;
        File file = new File(filepath);
        Log.d("savebmp","filepath"+filepath);
        try {
            if(!dir.exists())
            {
                //是为了建立路径当中所有可能的路径
                dir.mkdirs();
            }
            if (!file.exists()) {
                //文件不存在才创建
                file.createNewFile();  //有ioException异常抛出
            }
            // Writes JPEG at quality 100 and overwrites an existing file; try-with-resources
            // closes the stream even if compress throws.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            if (!TextUtils.isEmpty(type)) {
                MyEvent myEvent = new MyEvent("com.auvilink.short.success");
                //从订阅者(接收者)那里去查找对应的事件,找到就会回调里面相应的方法
                EventBus.getDefault().post(myEvent);
            }
        } catch (Exception e) {
            // Every exception is printed and swallowed; callers get no result either way.
            e.printStackTrace();
        }
    }
}
