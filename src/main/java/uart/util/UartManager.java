/*
 * Wraps a TWUtil connection as a reference-counted singleton and also holds small bit and package
 * helpers. getInstance opens the shared instance with a fixed list of short codes and starts it
 * only on the first call. close stops and closes it only when the count drops back to zero, so
 * each successful getInstance is meant to be paired with one close. openCount and the other static
 * fields are shared process-wide without locking.
 */
package uart.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.tw.john.TWUtil;
import android.util.Log;

import java.util.List;

public class UartManager extends TWUtil {
    public static String label;
    public static int portIndex = -1;
    // open/close
    public static int openCount = 0;
    /**
     * Starts at -1; UartUtil.getSerialPortPath compares it with 307 to choose a port on two
     * platforms.
     */
    public static int boardId = -1;
    public static boolean isStart = false;
    public static int selection = 0;
    public static UartManager instance = new UartManager();

    /**
     * Shifts right by firstBit, then keeps the low bitCount bits. Example: 0xB4 (10110100),
     * firstBit 2, bitCount 3 gives 101101 & 111 = 5.
     */
    public static int extractBits(byte data, int firstBit, int bitCount) {
        // bitCount 3 gives 0xff >> 5 = 7. bitCount 8 gives 0xff, which as a byte is -1 and keeps
        // every bit.
        byte mask = (byte) (0xff >> (8 - bitCount));
        // data is sign-extended before the shift, so a negative byte shifts in ones. The mask and
        // the & 0xff below limit the result to 0..255.
        int result = (data >> firstBit) & mask;
        result = result & 0xff;
        return result;
    }

    /**
     * 获取某一位的十进制数据
     */
    public static int testBit(int data, int firstBit) {
        // The shift binds tighter than &, and the cast keeps only the low 8 bits of data first.
        // testBit(0x104, 2) tests 0x04 & 4 and returns 1. For firstBit above 7, the test reads the
        // sign extension of that byte.
        return ((byte) data & 1 << firstBit) == 0 ? 0 : 1;
    }

    public static UartManager getInstance() {
        // Because of the post-increment, only the caller that sees 0 opens the connection; later
        // callers just get the counted instance.
        if (openCount++ == 0) {
            int rc = -1;
            if ((rc = instance.open(
                    new short[]{
                            0x010A, 0x010B, 0x0201, 0x0202, 0x0204, 0x0205, 0x020C,
                            0x0501, 0x0507, 0x0508, 0x0509, 0x050A, 0x050B, 0x050C, 0x050D,
                            0x050E, 0x020C,
                            0x0511, 0x0512,
                            (short) 0x9F1C, (short) 0x8511, (short) 0x851A, (short) 0x8506, (short) 0x8507, (short) 0x9F00
                    }
            )
                    ) != 0) {
                // A nonzero open result undoes this caller's count, so a later call tries opening
                // again.
                openCount -= 1;
                return null;
            }
            instance.start();
        }

        return instance;
    }

    @Override
    public void close() {
        // A close with the count already at 0 does nothing. The parent's stop and close run only
        // when the last holder releases.
        if (openCount > 0) {
            --openCount;
            if (openCount == 0) {
                super.stop();
                super.close();
            }
        }
    }

    /**
     * Scans every installed package for an exact name match and returns its versionName. An empty
     * name or a package that is not found gives an empty string.
     */
    public static String getVersionName(Context ctx, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> apps = pm.getInstalledPackages(0);

            for (PackageInfo pi : apps) {
                if (packageName.equals(pi.packageName)) {
                    Log.d("TWCar", "versionName:" + pi.versionName);
                    return pi.versionName;
                }
            }
        }
        return "";
    }

    public static boolean isBitSet(byte b, int bit) {
        // Gives the same test as getBit as a boolean; bit 7 of a negative byte reads as set.
        return (b & (1 << bit)) != 0;
    }

    public static int getBit(byte data, int firstBit) {
        // data is already a byte here, so it is sign-extended, and bits 8 to 31 match bit 7.
        return (data & 1 << firstBit) == 0 ? 0 : 1;
    }

}
