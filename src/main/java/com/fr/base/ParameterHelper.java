/*
 * Fills ${name} placeholders in a string from an array of parameters.
 */
package com.fr.base;

/**
 * 参数工具.
 */
public class ParameterHelper {

    /**
     * 把文本中的每个 ${name} 换成同名参数的值, 没有参数时文本不变.
     */
    public static String analyze4Templatee(String text, Parameter[] parameters) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                // Replacement is literal and runs in array order, so a value holding ${other} is
                // expanded by a later parameter; a null value becomes the text null.
                text = text.replace("${" + parameter.getName() + "}", String.valueOf(parameter.getValue()));
            }
        }
        return text;
    }
}
