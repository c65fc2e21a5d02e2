/*
 * Builds seven-byte command frames: a 0xFF sync byte, an address, a two-byte instruction,
 * horizontal and vertical speed bytes, and an additive check byte. Each action method sets the
 * instruction, updates the speeds it uses and recomputes the check. The speed bytes persist
 * between calls, so a frame carries whatever speed an earlier action left. GetData serializes the
 * current frame without recomputing anything.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TcPelco_d extends PTZProtocol {
    private COMMAND cmd;

    /**
     * code is the two-byte value written to the frame. num holds the same value with its bytes
     * swapped and is read only by CheckSum.
     */
    private class Instruction {
        short code;
        short num;
    }

    /**
     * Seven bytes on the wire; instruction.code goes out high byte first through writeShort.
     */
    private class COMMAND {
        byte sync;
        byte addr;
        public Instruction instruction;
        byte h_speed;
        byte v_speed;
        byte check;

        public COMMAND() {
            this.instruction = new Instruction();
        }

        /**
         * Returns null if the stream reports an IOException, otherwise a new 7-byte array.
         */
        public byte[] getBytes() {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytesOut);
            try {
                dos.writeByte(sync);
                dos.writeByte(addr);
                dos.writeShort(instruction.code);
                dos.writeByte(h_speed);
                dos.writeByte(v_speed);
                dos.writeByte(check);
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bytesOut.toByteArray();
        }
    }

    /**
     * size must have at least one element; it receives 7.
     */
    public byte[] GetData(int[] size) {
        size[0] = cmd.getBytes().length;
        return cmd.getBytes();
    }

    /**
     * The address defaults to 1, and code and check stay zero until an action runs. SetAddress
     * does not refresh check, so it must come before the action whose frame is sent.
     */
    public TcPelco_d() {
        cmd = new COMMAND();
        cmd.sync = (byte) 0xFF;
        cmd.addr = 0x01;
        cmd.h_speed = 0x00;
        cmd.v_speed = 0x00;
    }

    public boolean Up(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0800;
        cmd.instruction.code = 0x00 | 0x08;
        // Only v_speed changes; h_speed keeps what an earlier pan left and is both sent and
        // summed. With address 1, h_speed 0 and nSpeed 0x20, the frame is FF 01 00 08 00 20 29.
        cmd.v_speed = (byte) nSpeed;
        CheckSum();
        return true;
    }

    public boolean Down(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x1000;
        cmd.instruction.code = 0x00 | 0x10;
        cmd.v_speed = (byte) nSpeed;

        CheckSum();
        return true;
    }

    public boolean Left(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0400;
        cmd.instruction.code = 0x00 | 0x04;
        cmd.h_speed = (byte) nSpeed;
        CheckSum();
        return true;
    }

    public boolean Right(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0200;
        cmd.instruction.code = 0x00 | 0x02;
        cmd.h_speed = (byte) nSpeed;
        CheckSum();
        return true;
    }

    public boolean LeftUp(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0C00;
        // A diagonal code is the OR of its two single-axis bits, e.g. 0x04|0x08 = 0x0C, and both
        // speeds take nSpeed.
        cmd.instruction.code = 0x00 | 0x0c;
        cmd.h_speed = (byte) nSpeed;
        cmd.v_speed = (byte) nSpeed;

        CheckSum();
        return true;
    }

    public boolean LeftDown(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x1400;
        cmd.instruction.code = 0x00 | 0x14;
        cmd.h_speed = (byte) nSpeed;
        cmd.v_speed = (byte) nSpeed;
        CheckSum();
        return true;
    }

    public boolean RightUp(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0A00;
        cmd.instruction.code = 0x00 | 0x0a;
        cmd.h_speed = (byte) nSpeed;
        cmd.v_speed = (byte) nSpeed;

        CheckSum();
        return true;
    }

    public boolean RightDown(int nSpeed) {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x1200;
        cmd.instruction.code = 0x00 | 0x12;
        cmd.h_speed = (byte) nSpeed;
        cmd.v_speed = (byte) nSpeed;

        CheckSum();
        return true;
    }

    /**
     * Clears the instruction but keeps both speeds, which are still sent and summed. After
     * Up(0x20) at address 1, the stop frame is FF 01 00 00 00 20 21.
     */
    public boolean Stop() {
        cmd.instruction.num = 0x00;
        cmd.instruction.code = 0x00;
        CheckSum();
        return true;
    }

    public void CheckSum() {
        // Adds the address, num's low and high bytes and both speeds; since num is code
        // byte-swapped, this sums the two instruction bytes on the wire. The byte cast keeps the
        // low 8 bits, so negative terms such as speeds above 127 still give the sum modulo 256.
        cmd.check = (byte) ((cmd.addr + (cmd.instruction.num & 0xff) + (cmd.instruction.num >> 8) + cmd.h_speed + cmd.v_speed) % 256);
    }

    public boolean SetAddress(int nAddress) {
        // Only the low 8 bits are kept; call before an action so the check includes the new
        // address.
        cmd.addr = (byte) nAddress;
        return true;
    }

    public boolean FocusFar() {
        cmd.instruction.num = 0x00;
        // (short) 0x8000 is negative, so num >> 8 in CheckSum is -128, which matches the sent byte
        // 0x80 modulo 256.
        cmd.instruction.num = (short) 0x8000;
        cmd.instruction.code = 0x80;
        CheckSum();
        return true;
    }

    public boolean FocusNear() {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0001;
        // Lens commands leave both speed bytes as they were, so earlier speeds still appear in the
        // frame and in the sum.
        cmd.instruction.code = 0x0100;
        CheckSum();
        return true;
    }

    public boolean IrisOpen() {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0002;
        cmd.instruction.code = 0x0200;
        CheckSum();
        return true;
    }

    public boolean IrisClose() {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x0004;
        cmd.instruction.code = 0x0400;
        CheckSum();
        return true;
    }

    public boolean ZoomTele() {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x2000;
        cmd.instruction.code = 0x20;
        CheckSum();
        return true;
    }

    public boolean ZoomWide() {
        cmd.instruction.num = 0x00;
        cmd.instruction.num = 0x4000;
        cmd.instruction.code = 0x40;
        CheckSum();
        return true;
    }

    /**
     * This and every later method return false without changing the frame.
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
        return false;
    }

    public boolean CreateCmdPacket(byte[] buff) {
        return false;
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
