/*
 * Builds seven-byte command frames for a pan/tilt/zoom device: two '0' start bytes, a command
 * byte, three ASCII address digits and a '~' end byte. All methods share one COMMAND instance.
 * Each action method overwrites its command byte and records which action it started in iOldCmdNo.
 * Stop() reads that record to pick the matching stop code. A caller sets the address and an
 * action, then GetData serializes whatever the frame holds at that moment; methods returning false
 * leave the frame unchanged.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SE300 extends PTZProtocol {
    /**
     * These identifiers are internal bookkeeping values stored in iOldCmdNo, not the bytes sent;
     * for example ZOOM_IN is 11 while ZoomWide puts 73 in the frame.
     */
    final int SET_PRESET = 8;
    final int CLE_PRESET = 9;
    final int GOTO_PRESET = 39;
    final int ADD_CRUISE = 40;
    final int CLN_CRUISE = 41;
    final int SET_STICKTIME = 42;
    final int AUTO_CRUISE = 43;
    final int STOPCRUISE = 50;
    final int CLE_CRUISE_PATH = 44;
    final int START_EDIT_CRUISE_PATH = 45;
    final int END_EDIT_CRUISE_PATH = 46;

    final int LIGHT_PWRON = 2;
    final int WIPER_PWRON = 3;
    final int FAN_PWRON = 4;
    final int HEATER_PWRON = 5;
    final int AUX_PWRON = 6;

    final int ZOOM_IN = 11;
    final int ZOOM_OUT = 12;
    final int FOCUS_NEAR = 13;
    final int FOCUS_FAR = 14;
    final int IRIS_OPEN = 15;
    final int IRIS_CLOSE = 16;

    final int TILT_UP = 21;
    final int TILT_DOWN = 22;
    final int PAN_LEFT = 23;
    final int PAN_RIGHT = 24;
    final int PAN_AUTO = 29;
    final int STOPPTZ = 30;

    /**
     * The single frame every method writes into; nothing is queued, so only the last action set
     * before GetData is sent.
     */
    private COMMAND cmd;
    // Last started action, used by Stop() to pick the matching stop code
    private int iOldCmdNo;

    /**
     * The address digits and command byte stay zero until SetAddress and an action method run. -1
     * marks that no action has started, which sends Stop() to its default branch.
     */
    public SE300() {
        cmd = new COMMAND();
        cmd.begin1 = '0';
        cmd.begin2 = '0';
        cmd.end = '~';
        iOldCmdNo = -1;
    }

    /**
     * Seven one-byte fields, serialized in declaration order.
     */
    private class COMMAND {
        byte begin1;
        byte begin2;
        byte cmd;
        byte addr1;
        byte addr2;
        byte addr3;
        byte end;

        /**
         * writeByte keeps only the low 8 bits of each field. Returns null if the stream reports an
         * IOException, otherwise a new 7-byte array.
         */
        public byte[] getBytes() {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytesOut);
            try {
                dos.writeByte(begin1);
                dos.writeByte(begin2);
                dos.writeByte(cmd);
                dos.writeByte(addr1);
                dos.writeByte(addr2);
                dos.writeByte(addr3);
                dos.writeByte(end);
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bytesOut.toByteArray();
        }
    }

    /**
     * size must have at least one element; it receives 7. Each getBytes call builds a fresh array
     * from the current fields.
     */
    public byte[] GetData(int[] size) {
        size[0] = cmd.getBytes().length;
        return cmd.getBytes();
    }

    public boolean SetAddress(int nAddress) {
        // Address is sent as three ASCII decimal digits
        cmd.addr1 = (byte) ((nAddress / 100 % 100) + 0x30);
        cmd.addr2 = (byte) ((nAddress / 10 % 10) + 0x30);
        cmd.addr3 = (byte) ((nAddress % 10) + 0x30);
        return true;
    }

    public boolean CreateCmdPacket(byte[] buff) {
        return false;
    }

    public boolean Up(int nSpeed) {
        // U为上
        cmd.cmd = 85;
        // nSpeed never reaches the frame; this record is what lets a later Stop() send the
        // vertical stop code 0x11.
        iOldCmdNo = TILT_UP;
        return true;
    }

    public boolean Down(int nSpeed) {
        // D为下
        cmd.cmd = 68;
        iOldCmdNo = TILT_DOWN;
        return true;
    }

    public boolean Left(int nSpeed) {
        // L为左
        cmd.cmd = 76;
        iOldCmdNo = PAN_LEFT;
        return true;
    }

    public boolean Right(int nSpeed) {
        // R为右
        cmd.cmd = 82;
        iOldCmdNo = PAN_RIGHT;
        return true;
    }

    /**
     * Diagonal moves return false and leave the command byte and iOldCmdNo as they were.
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
     * Chooses the stop code from the last recorded action: tilt gives 0x11, pan and auto scan give
     * 0x13, lens actions give 0x16. With no prior action (-1) it falls back to 0x11. iOldCmdNo is
     * not reset, so repeated calls resend the same stop code.
     */
    public boolean Stop() {
        switch (iOldCmdNo) {
        case ZOOM_IN:
            this.ZoomWideStop();
            break;
        case ZOOM_OUT:
            this.ZoomTeleStop();
            break;
        case FOCUS_FAR:
            this.FocusFarStop();
            break;
        case FOCUS_NEAR:
            this.FocusNearStop();
            break;
        case IRIS_CLOSE:
            this.IrisCloseStop();
            break;
        case IRIS_OPEN:
            this.IrisOpenStop();
            break;
        case TILT_UP:
            this.UpStop();
            break;
        case TILT_DOWN:
            this.DownStop();
            break;
        case PAN_LEFT:
            this.LeftStop();
            break;
        case PAN_RIGHT:
            this.RightStop();
            break;
        case PAN_AUTO:
            this.AutoScanStop();
            break;
        default:
            cmd.cmd = 0x11;
            break;
        }
        return true;
    }

    /**
     * The frame has no check byte, so there is nothing to compute.
     */
    public void CheckSum() {
    }

    public boolean UpStop() {
        cmd.cmd = 0x11;
        return true;
    }

    public boolean DownStop() {
        cmd.cmd = 0x11;
        return true;
    }

    public boolean LeftStop() {
        cmd.cmd = 0x13;
        return true;
    }

    public boolean RightStop() {
        cmd.cmd = 0x13;
        return true;
    }

    public boolean FocusNearStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean FocusFarStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean ZoomTeleStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean ZoomWideStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean IrisOpenStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean IrisCloseStop() {
        cmd.cmd = 0x16;
        return true;
    }

    public boolean FocusFar() {
        cmd.cmd = 78;
        iOldCmdNo = FOCUS_FAR;
        return true;
    }

    public boolean FocusNear() {
        cmd.cmd = 70;
        iOldCmdNo = FOCUS_NEAR;
        return true;
    }

    public boolean IrisOpen() {
        cmd.cmd = 10;
        iOldCmdNo = IRIS_OPEN;
        return true;
    }

    public boolean IrisClose() {
        cmd.cmd = 11;
        iOldCmdNo = IRIS_CLOSE;
        return true;
    }

    public boolean ZoomTele() {

        cmd.cmd = 79;
        // Recorded as ZOOM_OUT so Stop() routes to ZoomTeleStop; ZoomWide pairs with ZOOM_IN and
        // ZoomWideStop the same way.
        iOldCmdNo = ZOOM_OUT;
        return true;
    }

    public boolean ZoomWide() {
        cmd.cmd = 73;
        iOldCmdNo = ZOOM_IN;
        return true;
    }

    /**
     * These preset and cruise methods, like the rest that return false, leave the frame untouched.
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
        cmd.cmd = 5;
        // Recording PAN_AUTO makes Stop() end the scan with 0x13, the same code as a pan stop.
        iOldCmdNo = PAN_AUTO;
        return true;
    }

    public boolean AutoScanStop() {
        cmd.cmd = 0x13;
        return true;
    }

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
