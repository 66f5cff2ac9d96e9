/*
 * Static checks that a device has a plausible device ID and is not an emulator, optionally also
 * requiring a network IP. The checks run in order and stop at the first failure, so the emulator
 * and IP checks run only after the ID passes.
 */
package com.lanleren.cash.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceValidator {

    public static boolean checkDeviceWithAllParameters(Context context) {
        boolean valid=false;
        if(checkImei(context)){
            if(!EmulatorDetector.isEmulator()){
                if(checkIp(context)){
                    valid=true;
                }
            }
        }
        return valid;
    }

    public static boolean checkDeviceWithoutIp(Context context) {
        boolean valid=false;
        if(checkImei(context)){
            if(!EmulatorDetector.isEmulator()){
               valid=true;
            }
        }
        return valid;
    }

    private static boolean checkImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // Rejects a null ID, an ID under 14 characters, or an all-zero ID of 14 to 16 digits, and
        // passes anything else to ImeiValidator.isLuhnValid.
        if (imei == null || imei.length() < 14 ||
                imei.equalsIgnoreCase("00000000000000") ||
                imei.equalsIgnoreCase("000000000000000") ||
                imei.equalsIgnoreCase("0000000000000000")) {
            return false;
        } else
            return ImeiValidator.isLuhnValid(imei);
    }

    private static boolean checkIp(Context context) {
        String ipAddress = IpGetter.getIpAddress(context);
        if (ipAddress == null || ipAddress.equalsIgnoreCase("0.0.0.0")) {
            return false;
        } else {
            return true;
        }
    }
}
