package com.lanleren.cash.helper;

public class ImeiValidator {

    /**
     * Luhn check: from the right, every second digit is doubled (less 9 when over 9) and the sum
     * must end in 0. Any non-digit fails.
     */
    public static boolean isLuhnValid(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return number.length() > 0 && sum % 10 == 0;
    }
}
