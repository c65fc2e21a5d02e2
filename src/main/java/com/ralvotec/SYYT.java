/*
 * Builds 16-byte command frames. Each frame is four 0xFF lead bytes, six fixed header bytes, an
 * address, a command byte, an XOR check byte and three fixed trailer bytes. Action methods only
 * overwrite the command byte, and no method here calls CheckSum. The caller must therefore run
 * SetAddress and an action, then CheckSum, then GetData, or the check byte carries whatever the
 * previous CheckSum left.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SYYT extends PTZProtocol {
    private COMMAND cmd;

    /**
     * Fixes every byte except addr, cmd and check; those stay zero until SetAddress, an action
     * method and CheckSum fill them.
     */
    public SYYT() {
        cmd = new COMMAND();
        cmd.begin1 = (byte) 0xff;
        cmd.begin2 = (byte) 0xff;
        cmd.begin3 = (byte) 0xff;
        cmd.begin4 = (byte) 0xff;
        cmd.begin5 = 0x00;
        cmd.begin6 = 0x00;
        cmd.begin7 = 0x10;
        cmd.begin8 = 0x00;
        cmd.begin9 = 0x00;
        cmd.begin10 = 0x00;
        cmd.end1 = (byte) 0xfe;
        cmd.end2 = (byte) 0xee;
        cmd.end3 = (byte) 0xee;
    }

    /**
     * Sixteen bytes serialized in declaration order, with check between the command byte and the
     * trailer.
     */
    private class COMMAND {
        byte begin1;
        byte begin2;
        byte begin3;
        byte begin4;
        byte begin5;
        byte begin6;
        byte begin7;
        byte begin8;
        byte begin9;
        byte begin10;
        byte addr;
        byte cmd;
        byte check;
        byte end1;
        byte end2;
        byte end3;

        /**
         * Returns null if the stream reports an IOException, otherwise a new 16-byte array.
         */
        public byte[] getBytes() {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytesOut);
            try {
                dos.writeByte(begin1);
                dos.writeByte(begin2);
                dos.writeByte(begin3);
                dos.writeByte(begin4);
                dos.writeByte(begin5);
                dos.writeByte(begin6);
                dos.writeByte(begin7);
                dos.writeByte(begin8);
                dos.writeByte(begin9);
                dos.writeByte(begin10);
                dos.writeByte(addr);
                dos.writeByte(cmd);
                dos.writeByte(check);
                dos.writeByte(end1);
                dos.writeByte(end2);
                dos.writeByte(end3);
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bytesOut.toByteArray();
        }

    }

    /**
     * size[0] receives 16. The check byte is not recomputed here, so CheckSum must follow the last
     * change to addr or cmd.
     */
    public byte[] GetData(int[] size) {
        size[0] = cmd.getBytes().length;
        return cmd.getBytes();
    }

    /**
     * Like every action here, sets only the command byte; nSpeed is not encoded.
     */
    public boolean Up(int nSpeed) {
        cmd.cmd = (byte) 0x92;
        return true;
    }

    public boolean Down(int nSpeed) {
        cmd.cmd = (byte) 0x94;
        return true;
    }

    public boolean Left(int nSpeed) {
        cmd.cmd = (byte) 0x96;
        return true;
    }

    public boolean Right(int nSpeed) {
        cmd.cmd = (byte) 0x98;
        return true;
    }

    /**
     * Diagonal moves return false without changing the frame.
     */
    public boolean LeftUp(int nSpeed) {
        return false;
    }

    public boolean LeftDown(int nSpeed) {
        return false;
    }

    public boolean RightUp(int nSpeed) {
        return false;
    }

    public boolean RightDown(int nSpeed) {
        return false;
    }

    /**
     * One stop code serves every motion and lens action, so no record of the previous action is
     * kept.
     */
    public boolean Stop() {
        cmd.cmd = (byte) 0x93;
        return true;
    }

    public void CheckSum() {
        // XORs begin5 through begin10, addr and cmd; the 0xFF lead bytes and the trailer are left
        // out. With address 1 and Up (0x92), the header XORs to 0x10, then 0x10^0x01=0x11 and
        // 0x11^0x92=0x83.
        cmd.check = (byte) (cmd.begin5 ^ cmd.begin6 ^ cmd.begin7 ^ cmd.begin8
                ^ cmd.begin9 ^ cmd.begin10 ^ cmd.addr ^ cmd.cmd);
    }

    public boolean SetAddress(int nAddress) {
        // Only the low 8 bits are kept, so 256 becomes 0.
        cmd.addr = (byte) nAddress;
        return true;
    }

    public boolean FocusFar() {
        cmd.cmd = (byte) 0x8C;
        return true;
    }

    public boolean FocusNear() {
        cmd.cmd = (byte) 0x8A;
        return true;
    }

    public boolean IrisOpen() {
        cmd.cmd = (byte) 0x86;
        return true;
    }

    public boolean IrisClose() {
        cmd.cmd = (byte) 0x88;
        return true;
    }

    public boolean ZoomTele() {
        cmd.cmd = (byte) 0x8e;
        return true;
    }

    public boolean ZoomWide() {
        cmd.cmd = (byte) 0x90;
        return true;
    }

    /**
     * Preset methods return false without touching the frame.
     */
    public boolean SetPreSet(int preset) {
        return false;
    }

    public boolean ClearPreSet(int preset) {
        return false;
    }

    public boolean GotoPreSet(int preset) {
        return false;
    }

    public boolean AutoScan() {
        cmd.cmd = (byte) 0x9a;
        return true;
    }

    /**
     * Returns true but neither reads nor writes buff or the frame.
     */
    public boolean CreateCmdPacket(byte[] buff) {
        return true;
    }

    /**
     * This and the cruise methods below return false and leave the frame unchanged.
     */
    public boolean SetCommState() {
        return false;
    }

    public boolean SetStickTime(int iTime, int preset) {
        return false;
    }

    public boolean RunCruise(int iPath) {
        return false;
    }

    public boolean ClearCruise(int iPath) {
        return false;
    }

    public boolean AddCruise(int preset, int iPath, int iSpeed, int iStickTime) {
        return false;
    }

    public boolean StartEditCruisePath(int iPath) {
        return false;
    }

    public boolean EndEditCruisePaht(int iPath) {
        return false;
    }

    @Override
    public boolean StopCruise(int iPath) {
        return false;
    }
}
