package com.zalrazo.quakey.service.time;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    private long networkTime;
    private long monotonicClockAtLastSync;
    private long roundTripDelay;

    /**
     * Seconds from 1900 to 1970: 70 years of 365 days plus 17 leap days, which is 25567 days or
     * 2208988800 seconds.
     */
    static private final long TIME_OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    public long getNetworkTime() {
        return networkTime;
    }

    // reads an unsigned big-endian 32-bit value
    private long readUInt32(byte[] data, int offset) {
        // Maps a signed byte to 0..255 so the sign bit does not spread into the long; byte -1
        // becomes 255. The caller must leave four bytes from offset.
        int b0 = (data[offset] & 0x80) == 0x80 ? (data[offset] & 0x7F) + 0x80 : data[offset];
        int b1 = (data[offset + 1] & 0x80) == 0x80 ? (data[offset + 1] & 0x7F) + 0x80 : data[offset + 1];
        int b2 = (data[offset + 2] & 0x80) == 0x80 ? (data[offset + 2] & 0x7F) + 0x80 : data[offset + 2];
        int b3 = (data[offset + 3] & 0x80) == 0x80 ? (data[offset + 3] & 0x7F) + 0x80 : data[offset + 3];
        return ((long) b0) << 24
                | ((long) b1) << 16
                | ((long) b2) << 8
                | ((long) b3);
    }

    private void writeNtpTimestamp(byte[] data, int offset, long timeInMilliseconds) {
        long longSeconds = timeInMilliseconds / 1000;
        long milliseconds = timeInMilliseconds - (longSeconds * 1000);

        // translation from java (1970) to ntp (1900) epoch
        longSeconds += TIME_OFFSET_1900_TO_1970;

        // The byte casts keep only the low 32 bits of the seconds.
        data[offset++] = (byte) (longSeconds >> 24); // first set of four octets (32 bits): seconds
        data[offset++] = (byte) (longSeconds >> 16);
        data[offset++] = (byte) (longSeconds >> 8);
        data[offset++] = (byte) (longSeconds >> 0);

        // next 32 bits: fraction of the current second
        long fraction = 1L << 32;
        // 2^32 * ms / 1000 stays well inside a long; 500 ms gives 0x80000000.
        fraction = fraction * milliseconds / 1000;
        data[offset++] = (byte) (fraction >> 24);
        data[offset++] = (byte) (fraction >> 16);
        data[offset++] = (byte) (fraction >> 8);
        data[offset++] = (byte) (Math.random() * 0xFF); // random last byte
    }

    private long readNtpTimestamp(byte[] data, int offset) {

        // read integer part of seconds
        long seconds = readUInt32(data, offset) - TIME_OFFSET_1900_TO_1970;
        offset += 4;

        // read fraction of current second, divide by one second and multiply by milliseconds
        long milliseconds = (readUInt32(data, offset) * 1000L) / 0x100000000L;
        return seconds * 1000 + milliseconds;
    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            // 48 bytes is the basic NTP packet; the same buffer receives the reply, overwriting
            // the request.
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

            // create request
            // LI = 0, version = 3, mode = 3 (client)
            buffer[0] = 0x1B;

            long requestTicks = System.currentTimeMillis();
            long requestTicksMonotonic = SystemClock.elapsedRealtime();
            // The server echoes this transmit timestamp back as the originate timestamp at offset
            // 24.
            writeNtpTimestamp(buffer, 40, requestTicks);
            socket.send(request);

            // get response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            long responseTicksMonotonic = SystemClock.elapsedRealtime();

            // Local wall-clock time at the moment the response arrived.
            long responseTicks = requestTicks + (responseTicksMonotonic - requestTicksMonotonic);

            // Extract the time information from the server response.
            long originateTime = readNtpTimestamp(buffer, 24);
            long receiveTime = readNtpTimestamp(buffer, 32);
            long transmitTime = readNtpTimestamp(buffer, 40);

            // Calculate the round trip time taking the NTP server processing time into account.
            long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);

            // Determine the network time at the response, taking into account the travel times
            networkTime = responseTicks + ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;

            monotonicClockAtLastSync = responseTicksMonotonic;
            roundTripDelay = roundTripTime;
            return true;

        } catch (Exception error) {
            Log.d("TimeAdjustment", "request time failed: " + error);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
