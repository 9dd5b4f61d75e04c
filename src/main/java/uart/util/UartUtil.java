/*
 * Converts between the text and number forms used for serial frames and picks the serial device
 * path for the board. toBytes builds a frame from a CarConfigEntity. parseHexInt underpins the
 * list parsers, which turn bracketed strings split on semicolons or commas, or string arrays, into
 * ints. The array converters return an empty array on any exception, while the bracketed-string
 * parsers let exceptions propagate.
 */
package uart.util;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import app.car.model.CarConfigEntity;

public class UartUtil {
    /**
     * Builds the outgoing frame sized by sendType. If sendData is set it is copied as is;
     * otherwise keyDownType (frame 0) or keyUpType (any other frame) is copied for keyDownType.length
     * entries. Each int keeps only its low 8 bits, so 0x1FF becomes 0xFF. The copied source must
     * not be longer than sendType, or indexing throws.
     */
    public static byte[] toBytes(CarConfigEntity carConfig, int frame) {
        byte[] bytes = new byte[carConfig.sendType.length];
        int j = 0;
        // Whenever sendData is non-null it is used and the key arrays are never read.
        if (carConfig.sendData != null) {
            int i = 0;
            while (true) {
                if (i >= carConfig.sendData.length) {
                    break;
                }
                bytes[i] = (byte) carConfig.sendData[i];
                i++;
            }
        } else {
            while (true) {
                if (j >= carConfig.keyDownType.length) {
                    break;
                }
                if (frame == 0) {
                    bytes[j] = (byte) carConfig.keyDownType[j];
                } else {
                    bytes[j] = (byte) carConfig.keyUpType[j];
                }
                j++;
            }
            return bytes;
        }
        return bytes;
    }

    /**
     * Only a lowercase "0x" prefix is accepted ("0X1F" or " 0x1" throws), digits may be either
     * case, and "0x" alone gives 0. Each digit shifts the result left by 4 bits: "0x1aF" gives
     * (1*16+10)*16+15 = 431. Past eight digits the high bits are lost.
     */
    public static int parseHexInt(String hex) {
        if (!hex.startsWith("0x")) {
            throw new NumberFormatException();
        }

        int res = 0;
        for (int i = 2; i < hex.length(); i++) {
            char c = hex.charAt(i);
            int num;
            switch (c) {
                case '0':
                    num = 0;
                    break;
                case '1':
                    num = 1;
                    break;
                case '2':
                    num = 2;
                    break;
                case '3':
                    num = 3;
                    break;
                case '4':
                    num = 4;
                    break;
                case '5':
                    num = 5;
                    break;
                case '6':
                    num = 6;
                    break;
                case '7':
                    num = 7;
                    break;
                case '8':
                    num = 8;
                    break;
                case '9':
                    num = 9;
                    break;
                case 'A':
                case 'a':
                    num = 10;
                    break;
                case 'B':
                case 'b':
                    num = 11;
                    break;
                case 'C':
                case 'c':
                    num = 12;
                    break;
                case 'D':
                case 'd':
                    num = 13;
                    break;
                case 'E':
                case 'e':
                    num = 14;
                    break;
                case 'F':
                case 'f':
                    num = 15;
                    break;
                default:
                    throw new NumberFormatException();
            }

            res = res * 16 + num;
        }

        return res;
    }

    public static byte[] toUnicodeBytes(String str) {
        String bytesStr = "";
        String[] arr = new String[str.length()];
        for (int i = 0; i < str.length(); i++) {
            arr[i] = Integer.toHexString(str.charAt(i) & 0xFFFF);
            bytesStr = bytesStr + "\\u" + arr[i];
        }
        String[] hexs = bytesStr.split("\\\\u");
        // Two bytes are counted per char, so the array holds 2 * str.length() bytes.
        int bs_len = 0;
        for (int i1 = 1; i1 < hexs.length; i1++) {
            int hex = Integer.parseInt(hexs[i1], 16);
            bs_len = bs_len + 2;
        }
        byte[] bs = new byte[bs_len];
        for (int i2 = 1, c = 0; i2 < hexs.length; i2++) {
            int hex2 = Integer.parseInt(hexs[i2], 16);
            // A char is at most 0xFFFF, so the quotient and remainder by 256 are the high and low
            // bytes, both in 0..255.
            bs[c] = (byte) (hex2 / 256);
            bs[c + 1] = (byte) (hex2 % 256);
            c += 2;
        }
        return bs;
    }

    /**
     * Maps ro.board.platform to a device path. Unlisted platforms, and an unset property, fall
     * back to /dev/ttyS2.
     */
    public static String getSerialPortPath() {
        String platform = SystemProperties.get("ro.board.platform");
        if ("sp9853i".equals(platform)) {
            return "/dev/ttyS0";
        } else if ("sc8830".equals(platform)) {
            return "/dev/ttyS4";
        } else if ("t3".equals(platform)) {
            return "/dev/ttyS1";
        } else if ("t8".equals(platform)) {
            return "/dev/ttyS1";
        } else if ("t7".equals(platform)) {
            return "/dev/ttyS5";
        } else if ("mercury".equals(platform)) {
            return "/dev/ttyS4";
        } else if ("ums512".equals(platform)) {
            // boardId 307 selects /dev/ttyS1. Any other value, including the initial -1, selects
            // the other path.
            int boardId = UartManager.boardId;
            return boardId != 307 ? "/dev/ttySE3" : "/dev/ttyS1";
        } else if ("t7".equals(platform)) {
            return "/dev/ttyS8";
        } else if ("sp9863a".equals(platform)) {
            int boardId = UartManager.boardId;
            return boardId != 307 ? "/dev/ttyS3" : "/dev/ttyS1";
        } else {
            return "ceres".equals(platform) ? "/dev/ttyS7" : "/dev/ttyS2";
        }
    }

    /**
     * Splits v into little-endian bytes, as many as needed: 0 gives {0}, and 300 gives {44, 1}. A
     * negative v gets one byte, because the loop stops once temp is no longer above 0.
     */
    public static byte[] intToBytes(int v) {
        int len = 0;
        int temp = v;
        do {
            temp = temp / 256;
            len++;
        } while (temp > 0);

        byte[] bs = new byte[len];

        for (int i = 0; i < len; i++) {
            if (i == 0) {
                bs[0] = (byte) (v % 256);
            } else {
                temp = v;
                for (int j = 0; j < i; j++) {
                    temp = temp / 256;
                }
                // temp is v divided by 256 i times, and the cast keeps that value's low byte.
                bs[i] = (byte) temp;
            }
        }
        return bs;
    }

    /**
     * Each cast truncates toward zero (2.9 gives 2, -2.9 gives -2), and NaN gives 0.
     */
    public static int[] toIntArray(float[] datas) {
        int[] result = new int[datas.length];
        try {
            for (int i = 0; i < datas.length; i++) {
                result[i] = (int) datas[i];
            }
            return result;
        } catch (Exception ex) {
            return new int[0];
        }
    }

    /**
     * One unparsable element, including null, empties the whole result. "-5" and "+5" parse; " 5"
     * does not.
     */
    public static int[] parseIntArray(String[] datas) {
        int[] result = new int[datas.length];
        try {
            for (int i = 0; i < datas.length; i++) {
                result[i] = Integer.parseInt(datas[i]);
            }
            return result;
        } catch (Exception ex) {
            return new int[0];
        }
    }

    /**
     * The first and last characters are dropped, so "[1;0x2]" gives {1, 2} and "[]" gives an empty
     * array. A string shorter than two characters throws StringIndexOutOfBoundsException.
     */
    public static int[] parseSemicolonInts(String stringData) {
        String temp = stringData.substring(1, stringData.length() - 1);
        if (TextUtils.isEmpty(temp) || temp == null) {
            return new int[0];
        }

        if (temp.contains(";")) {
            String[] aTemp = temp.split(";");
            int[] data = new int[aTemp.length];
            for (int i = 0; i < aTemp.length; i++) {
                // This test uses contains, so an element with a leading space reaches parseHexInt
                // and throws there.
                if (aTemp[i].contains("0x")) {
                    data[i] = parseHexInt(aTemp[i]);
                } else {
                    data[i] = Integer.parseInt(aTemp[i]);
                }
            }
            return data;
        }
        // With no semicolon the content goes straight to Integer.parseInt, so "[0x5]" throws here.
        Log.e("LS123", "getStringToArray: " + temp);
        return new int[]{Integer.parseInt(temp)};
    }

    /**
     * Every element must use the "0x" form. The mask keeps the low byte, so "0x1FF" becomes 255,
     * and one bad element empties the result.
     */
    public static int[] parseHexBytes(String[] datas) {
        int[] result = new int[datas.length];
        try {
            for (int i = 0; i < datas.length; i++) {
                result[i] = parseHexInt(datas[i]) & 0xFF;
            }
            return result;
        } catch (Exception ex) {
            return new int[0];
        }
    }

    /**
     * Strips the brackets the same way but splits on commas, and a lone element may be hex:
     * "[0x10]" gives {16}.
     */
    public static int[] parseCommaInts(String stringData) {
        String temp = stringData.substring(1, stringData.length() - 1);
        if (TextUtils.isEmpty(temp) || temp == null) {
            return new int[0];
        }

        if (temp.contains(",")) {
            String[] aTemp = temp.split(",");
            int[] data = new int[aTemp.length];
            for (int i = 0; i < aTemp.length; i++) {
                if (aTemp[i].contains("0x")) {
                    data[i] = parseHexInt(aTemp[i]);
                } else {
                    data[i] = Integer.parseInt(aTemp[i]);
                }
            }
            return data;
        } else {
            if (temp.contains("0x")) {
                return new int[]{parseHexInt(temp)};
            } else {
                return new int[]{Integer.parseInt(temp)};
            }
        }
    }

    /**
     * Each element is copied over its full length. A null element makes the whole result an empty
     * array.
     */
    public static String[] copyStrings(String[] datas) {
        String[] result = new String[datas.length];
        try {
            for (int i = 0; i < datas.length; i++) {
                result[i] = datas[i].substring(0, datas[i].length());
            }
            return result;
        } catch (Exception ex) {
            return new String[0];
        }
    }
}
