/*
 * Holds the stick state for a flight controller and packs it into an eight-byte frame: header
 * 0x66, left-right, forward-back, accelerator, rotate, flag, check byte and tail 0x99. Callers
 * update the axes with setDate, setDatePower or setDateOrient. getSendByte reads each field
 * through its getter in frame order, so the check byte is recomputed from the current values
 * whenever a frame is built.
 */
package com.example.yeelens.bean;

import com.example.yeelens.network.BufferOut;

public class PlaneControlBean implements ControlBean {

    //----------以下用来做data 字节的控制-------------------------------------------------------------------------//
    public static final byte BYTE5_NORMAL = (byte) 0x00;
    public static final byte BYTE5_ROLL = (byte) 0x08;
    public static final byte BYTE5_BALANCE = (byte) 0x80;

    private byte header = 0x66; //飞机帧头
    /**
     * 0x80 (128) is the midpoint of the unsigned 0 to 255 range, so both direction axes start
     * centred.
     */
    private byte direction_lr = (byte) 0x80; //左右偏移
    private byte direction_fb = (byte) 0x80; //前后偏移

    private byte accelerator = 0x00;       //油门  控制上升下降 ，中立测式值  0x00
    private byte rotate_lr = (byte) 0x80;    //航向 左右旋转，中立测试值 0x80          10000000

    private byte flag =  0x00;  //扩展字节

    private byte checkByte = 0x00;

    private byte tailor = (byte) 0x99;   //飞机帧尾


    /**
     * The argument order matters: power1 goes to rotate_lr and power2 to accelerator, the reverse
     * of their order in the frame.
     */
    public void setDate(byte l, byte lf, byte power1, byte power2) {

        direction_lr = l;   //左右偏移
        direction_fb = lf;     //前后偏移

        accelerator = power2;  //加速度
        rotate_lr = power1;    //航向


    }

    public void setDatePower(byte power1, byte power2) {

        accelerator = power2;  //加速度
        rotate_lr = power1;    //航向
    }

    public void setDateOrient(byte l, byte lf) {

        direction_lr = l;   //左右偏移
        direction_fb = lf;     //前后偏移
    }


    @Override
    public String toString() {
        // Java bytes are signed, so values from 0x80 upward print as negatives: the neutral 0x80
        // shows as -128 and the tail 0x99 as -103.
        return "PlaneControlBean{" +
                "header=" + header +
                ", direction_lr=" + direction_lr +
                ", direction_fb=" + direction_fb +
                ", accelerator=" + accelerator +
                ", rotate_lr=" + rotate_lr +
                ", flag=" + flag +
                ", checkByte=" + checkByte +
                ", tailor=" + tailor +
                '}';
    }

    @Override
    public BufferOut getSendByte() {
        // Capacity 8 matches the eight single-byte writes below, and the order of these calls is
        // the frame layout.
        BufferOut bufferOut = new BufferOut(8);
        bufferOut.SetbyteToByteBuffer(this.getHeader());
        bufferOut.SetbyteToByteBuffer(this.getDirection_lr());
        bufferOut.SetbyteToByteBuffer(this.getDirection_fb());
        bufferOut.SetbyteToByteBuffer(this.getAccelerator());
        bufferOut.SetbyteToByteBuffer(this.getRotate_lr());
        bufferOut.SetbyteToByteBuffer(this.getFlag());
        bufferOut.SetbyteToByteBuffer(this.getCheckByte());
        bufferOut.SetbyteToByteBuffer(this.getTailor());
        return bufferOut;
    }

    public byte getHeader() {
        return header;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public byte getDirection_lr() {
        return direction_lr;
    }

    public void setDirection_lr(byte direction_lr) {
        this.direction_lr = direction_lr;
    }

    public byte getDirection_fb() {
        return direction_fb;
    }

    public void setDirection_fb(byte direction_fb) {
        this.direction_fb = direction_fb;
    }

    public byte getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(byte accelerator) {
        this.accelerator = accelerator;
    }

    public byte getRotate_lr() {
        return rotate_lr;
    }

    public void setRotate_lr(byte rotate_lr) {
        this.rotate_lr = rotate_lr;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getCheckByte() {
        // XOR of the five payload bytes, leaving out the header and tail; with the defaults, 0x80
        // ^ 0x80 ^ 0x00 ^ 0x80 ^ 0x00 gives 0x80. Each call overwrites checkByte, so a value from
        // setCheckByte lasts only until the next getCheckByte.
        checkByte = (byte) ((getDirection_lr() ^ getDirection_fb() ^ getAccelerator() ^ getRotate_lr() ^ getFlag()) & 0xFF);
        return checkByte;
    }

    public void setCheckByte(byte checkByte) {
        this.checkByte = checkByte;
    }

    public byte getTailor() {
        return tailor;
    }

    public void setTailor(byte tailor) {
        this.tailor = tailor;
    }


}
