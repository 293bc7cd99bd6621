/*
 * Static yes/no checks: one recomputes two mod-11 check digits through the private calcula helper,
 * and the others match a password and an email against regular expressions.
 */
package br.tv.watch.watchbrasil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validates {
    public static boolean iscpf(String cpf) {
        boolean valid = false;
        int pesoCpf[] = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };
        // Rejects null, lengths other than 11, and strings of one repeated character such as
        // 00000000000, whose computed digits (both 0) would otherwise match.
        if( null != cpf && cpf.length() == 11 && ! cpf.matches(cpf.charAt(0) + "{11}") ) {
            Integer digito1 = calcula(cpf.substring(0,9), pesoCpf);
            Integer digito2 = calcula(cpf.substring(0,9) + digito1, pesoCpf);
            valid = cpf.equals( cpf.substring(0, 9) + digito1.toString() + digito2.toString() );
        }
        return valid;
    }

    private static int calcula(String str, int[] weightArg) {
        int sum = 0;
        for(int i = str.length() - 1 ; i >= 0; i--) {
            int digito = Integer.parseInt(str.substring(i, i + 1));
            // The index aligns the last digit with weight 2, so 9 digits use weights 10..2 and 10
            // digits use 11..2; remainders 0 and 1 give digit 0. Example: 000000001 sums to 2,
            // giving 9; 0000000019 sums to 21, giving 1; so 00000000191 is valid.
            sum += digito * weightArg[weightArg.length - str.length() + i];
        }
        sum = 11 - sum % 11;
        return sum > 9 ? 0 : sum;
    }

    public static boolean ispassword (String senha) {
        int ct=0;

        Pattern p   = Pattern.compile("([0-9])");
        Matcher m   = p.matcher(senha);
        if (m.find()) ct++;

        p   = Pattern.compile("([a-z])");
        m   = p.matcher(senha);
        if (m.find()) ct++;

        p   = Pattern.compile("([A-Z])");
        m   = p.matcher(senha);
        if (m.find()) ct++;

        // Needs at least one ASCII digit, one lowercase letter, one uppercase letter and 8 or more
        // characters: abcdefG1 passes, abcdefg1 fails.
        return ct==3 && senha.length()>=8;
    }

    public static boolean isemail (String email) {
        boolean isValid = false;

        if (email != null && email.length() > 0) {

            Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }
}
