/*
 * Checks a mail address against a pattern and throws CallHomeException for a null or non-matching
 * one; main runs the check once on a sample address.
 */
package com.dalvalio.util;

import com.dalvalio.exception.CallHomeException;

import java.util.regex.Pattern;

public class EmailUtil
{
    public static final String illegalString = "The mail address is illegal";
    public static final String nullString = "The mail address is illegal";

    public static void checkEmailAddressSanity(String address) throws CallHomeException
    {
        if (address != null)
        {
            Pattern p = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
            boolean b = p.matcher(address).matches();
            if (!b)
            {
                throw new CallHomeException(illegalString);
            }

        }
        else
        {
            throw new CallHomeException(nullString);
        }

    }

    public static void main(String[] args)
    {
        try
        {
            checkEmailAddressSanity("user@mail.example");
        }
        catch (CallHomeException e)
        {
            e.printStackTrace();
        }
    }
}
