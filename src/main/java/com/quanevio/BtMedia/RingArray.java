/*
 * Keeps bytes in a fixed-size circular buffer: store appends at the tail, the reads and
 * removeCurrentHead consume from the head, and both indices wrap to zero at the array end. One
 * slot stays empty so that head equal to tail means empty, which leaves room for one byte fewer
 * than the array size.
 */
package com.quanevio.BtMedia;

public class RingArray {

    private byte data[];
    private int head;
    private int tail;

    public RingArray(Integer number) {
        data = new byte[number];
        head = 0;
        tail = 0;
    }

    public boolean store(byte value) {
        boolean stored = false;

        if (!bufferFull()) {
            if (tail >= data.length)
                tail = 0;

            data[tail++] = value;
            if (tail == data.length)
                tail = 0;
            stored = true;
        }

        return stored;
    }

    private byte read() {
        byte value;

        value = data[head++];

        if (head == data.length)
            head = 0;

        return value;
    }

    public byte[] read(int number) {
        byte retArray[] = null;

        if (getLength() < number)
            return null;

        retArray = new byte[number];

        for (int i = 0; i < number; i++)
            retArray[i] = read();

        return retArray;
    }

    private boolean bufferFull() {
        // Full when tail sits just behind head; with 4 slots, head 0 and tail 3 means 3 bytes
        // stored and counts as full.
        return (tail + 1 == head) || (tail == data.length - 1 && head == 0);
    }

    public int getLength() {
        // With 8 slots, head 6 and tail 2 gives 2 + 8 - 6 = 4 bytes.
        return tail >= head ? tail - head : tail + data.length - head;
    }

    public int getHeadPos() {
        return head;
    }

    public int getTailPos() {
        return tail;
    }

    public byte indexOf(int index) {
        // Reads raw array slots, not positions relative to head; a negative index counts back from
        // the array end.
        return index < 0 ? data[data.length + index] : data[index % data.length];
    }

    public boolean removeCurrentHead() {
        boolean removed = false;

        if (head == tail)
            return false;

        head++;
        if (head == data.length)
            head = 0;
        removed = true;

        return removed;
    }
}
