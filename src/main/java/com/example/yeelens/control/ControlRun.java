/*
 * Sends the current control frame to the device on a repeating timer. start sends state 1 with the
 * menu request and posts this runnable. Each run fetches a fresh bean from the listener, sends it
 * as a fly-control request and reposts itself after durationTime milliseconds while isSendControl
 * is set. stop sends state 0 and clears the flag, so the pending run exits without reposting.
 */
package com.example.yeelens.control;

import android.os.Handler;

import com.example.yeelens.bean.ControlBean;
import com.example.yeelens.network.BufferOut;
import com.example.yeelens.network.CameraManager;
import com.example.yeelens.network.DeviceUtils;

public class ControlRun implements Runnable{

    private boolean isSendControl =false;//是否发送控制
    private int durationTime =5;//发送间隔

    private onControlBeanLinster linster;

    //飞机控制命令
    public static final int UCMDPLN_FLYCTRLPARAM_REQ		=	20080;
    public static final int UCMDPLN_FLYCTRLPARAM_RSP		=	20081;
    public static final int SETUCMDPLN_FLYCTRLMENU_REQ		=	20022;
    public static final int SETUCMDPLN_FLYCTRLMENU_RSP		=	20023;

    private Handler mHandler;

    public ControlRun(onControlBeanLinster linster){
        // The no-argument Handler binds to the looper of the constructing thread, so run and every
        // send execute on that thread.
        mHandler =new Handler();
        this.linster =linster;

    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public void start(){
        sendState(1);
        isSendControl =true;
        mHandler.post(this);
    }
    public void stop(){
        sendState(0);
        isSendControl =false;
    }
    @Override
    public void run() {

        if(isSendControl){
            sendControl();
            mHandler.postDelayed(this,durationTime);
        }

    }

    private void sendControl(){
        // The bean is fetched on every tick, so each frame carries the latest stick state; m_nPos
        // passes only the bytes actually written.
        ControlBean mControlBean =linster.getBean();
        BufferOut bufferOut =mControlBean.getSendByte();
        CameraManager.SendCameraCMD(DeviceUtils.deviceId, UCMDPLN_FLYCTRLPARAM_REQ, 100, bufferOut.m_pBuffer, bufferOut.m_nPos);
    }
    private void sendState(int state){
        BufferOut bufferOut =new BufferOut(4);
        bufferOut.SetIntToByteBuffer(state);
        CameraManager.SendCameraCMD(DeviceUtils.deviceId, SETUCMDPLN_FLYCTRLMENU_REQ, 100, bufferOut.m_pBuffer, bufferOut.m_nPos);

    }

    public boolean isSendControl() {
        return isSendControl;
    }
}
