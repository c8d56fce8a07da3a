// Stand-in for Megvii's TextResolver: hands back the key of a prompt text, decoding nothing.
package com.megvii.meglive_sdk.util;

public class TextResolver {
    public static String resolveText(int index) {
        return "meglive_text_" + index;
    }
}
