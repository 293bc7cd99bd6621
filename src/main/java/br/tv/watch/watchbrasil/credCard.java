/*
 * Both checks are static and read only their arguments; isValidCVV uses getBrand to pick the
 * required length.
 */
package br.tv.watch.watchbrasil;

/**
 * Card checks for the payment form: the brand from the number's prefix and the CVV's length.
 */
public class credCard {

    /**
     * Returns the brand sent as payment_brand, or "" when no prefix matches. Elo and Hipercard
     * come first because some of their prefixes start like Visa's or Diners'.
     */
    static String getBrand(String cardNumber) {
        // Drops every non-digit, so "4111 1111 1111 1111" becomes "4111111111111111" and
        // separators or stray letters never block a match.
        String n = cardNumber.replaceAll("[^0-9]", "");
        // matches needs the whole string, so each pattern ends in .* and works as a prefix test.
        if (n.matches("^(401178|401179|431274|438935|451416|457393|457631|457632|504175|506699|5067[0-6][0-9]|50677[0-8]|509[0-9]{3}|627780|636297|636368|65003[1-3]|65003[5-9]|65004[0-9]|65005[01]|6504(0[5-9]|[1-3][0-9])|6504(8[5-9]|9[0-9])|6505([0-2][0-9]|3[0-8])|6505(4[1-9]|[5-8][0-9]|9[0-8])|6507(0[0-9]|1[0-8])|6507(2[0-7])|6509(0[1-9]|[1-6][0-9]|7[0-8])|6516(5[2-9]|[67][0-9])|6550([01][0-9]|2[1-9]|[34][0-9]|5[0-8])).*")) return "elo";
        if (n.matches("^(606282|3841).*")) return "hipercard";
        // Amex is checked before diners; the two sets of prefixes do not overlap.
        if (n.matches("^3[47].*")) return "amex";
        if (n.matches("^(30[0-5]|36|38).*")) return "diners";
        if (n.matches("^(5[1-5]|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720).*")) return "mastercard";
        // Only numbers starting with 4 that no earlier rule claimed get here; 4389350000000000
        // stops at the elo rule above.
        if (n.matches("^4.*")) return "visa";
        return "";
    }

    /**
     * Amex takes 4 digits and the other brands 3. An empty number is the saved card, whose brand
     * is not known here, so 3 or 4 digits pass.
     */
    static boolean isValidCVV(String cardNumber, String cvv) {
        // A call with null would throw at equals, so callers pass "" for the saved card.
        if (cardNumber.equals("")) return cvv.matches("[0-9]{3,4}");
        // An unknown brand gives "", which is not "amex", so three digits are required.
        return cvv.matches(getBrand(cardNumber).equals("amex") ? "[0-9]{4}" : "[0-9]{3}");
    }
}
