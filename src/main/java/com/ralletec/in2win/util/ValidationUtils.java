/*
 * Checks the text of form fields against per-field rules, with validate picking the rule from a
 * ValidationType. Each EditText overload reads the field's text and passes it to a String
 * overload. Length limits come from integer resources. The name and password rules read them
 * through the static context that getInstance stores, so getInstance must run before those rules
 * are used. The mobile and postcode rules read them through the field's own context instead.
 */
package com.ralletec.in2win.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.ralletec.in2win.R;
import com.ralletec.in2win.enums.ValidationType;

public class ValidationUtils {
    private static final String TAG = ValidationUtils.class.getSimpleName();

    private static ValidationUtils instance;
    private static Context context;

    /**
     * Only the first call creates the instance and stores its context; later calls return that
     * instance and ignore the context they pass.
     */
    public static ValidationUtils getInstance(Context context){
        if(instance == null){
            instance = new ValidationUtils(context);
        }
        return instance;
    }

    private ValidationUtils(Context context){
        this.context = context;
    }

    /**
     * Throws IllegalStateException for any type without a case below, rather than returning false.
     */
    public static boolean validate(ValidationType type, EditText input){
        boolean res;
        switch (type){
            case Name:
                res = isNameValid(input);
                break;
            case Dob:
                res = isDobValid(input);
                break;
            case Email:
                res = isEmailValid(input);
                break;
            case Password:
                res = isPasswordValid(input);
                break;
            case Address:
                res = isAddressValid(input);
                break;
            case Code:
                res = isCodeValid(input);
                break;
            case Answer:
                res = isAnswerValid(input);
                break;
            case Postcode:
                res = isPostcodeValid(input);
                break;
            case Mobile:
                res = isMobileValid(input);
                break;
            case Gender:
                res = isGenderValid(input);
                break;

            default:
                throw new IllegalStateException("No validation method for type: " + type);
        }
        return res;
    }


    /**
     * Counts the characters the EditText holds, so a value of five spaces passes.
     */
    private static boolean isAddressValid(EditText input) {
        int minLen = 5;
        return input.length() >= minLen;
    }

    /**
     * Both bounds are inclusive, and they come from the field's own resources, so this rule needs
     * no prior getInstance call.
     */
    private static boolean isMobileValid(EditText input) {
        String str = input.getText().toString();
        int maxLen = input.getContext().getResources().getInteger(R.integer.max_len_phone);
        int minLen = input.getContext().getResources().getInteger(R.integer.min_len_phone);

        return str.length() >= minLen && str.length() <= maxLen;
    }

    /**
     * Matching ignores case, so "male" or "FEMALE" passes, but surrounding spaces make the value
     * fail.
     */
    private static boolean isGenderValid(EditText input) {
        String str = input.getText().toString();
        return (str.equalsIgnoreCase("Male") || str.equalsIgnoreCase("Female") || str.equalsIgnoreCase("Other"));
    }

    /**
     * The length must equal the resource value exactly; the characters themselves are not checked.
     */
    private static boolean isPostcodeValid(EditText input) {
        int length = input.getContext().getResources().getInteger(R.integer.postcode_length);
        return input.length() == length;
    }


    public static boolean isNameValid(EditText name){
        return isNameValid(name.getText().toString());
    }

    /**
     * The lower bound is exclusive and the upper inclusive. The length check is followed by a
     * check that the value starts with a letter.
     */
    public static boolean isNameValid(String name){
        int minLen = context.getResources().getInteger(R.integer.min_len_letter);
        int maxLen = context.getResources().getInteger(R.integer.max_len_name);
        return  (name.length() > minLen
                && name.length() <= maxLen
                && lettersOnly(name));
    }

    public static boolean isDobValid(EditText dob){
        return isDobValid(dob.getText().toString());
    }

    /**
     * Any non-empty text passes; the date format is not checked.
     */
    public static boolean isDobValid(String value){
        return value.length() > 0;
    }

    public static boolean isEmailValid(EditText email){
        return isEmailValid(email.getText().toString());
    }

    public static boolean isEmailValid(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(EditText password){
        return isPasswordValid(password.getText().toString());
    }

    /**
     * The upper bound is exclusive: if min were 8 and max 16, lengths 8 through 15 would pass.
     * Only ASCII letters and digits are allowed.
     */
    public static boolean isPasswordValid(String password){
        int min = context.getResources().getInteger(R.integer.min_len_password);
        int max = context.getResources().getInteger(R.integer.max_len_password);
        return (password.length() >= min
                && password.length() < max
                && isAlphanumeric(password, false));
    }

    public static boolean isCodeValid(EditText code){
        return isCodeValid(code.getText().toString());
    }

    /**
     * isAlphanumeric accepts the empty string, so the length check is what rejects an empty code.
     */
    public static boolean isCodeValid(String code){
        return isAlphanumeric(code, false) && code != null && code.length() > 0;
    }

    public static boolean isAnswerValid(EditText answer){
        return isAnswerValid(answer.getText().toString());
    }

    /**
     * Newlines become spaces before splitting on single spaces. Each part that is empty or has no
     * word character is then dropped from the count. For "Hi  there !" the parts are Hi, "", there
     * and !, which leaves 2 words. An empty answer counts 0 words and fails.
     */
    public static boolean isAnswerValid(String answer){
        String eval = answer.replace("\n", " ");
        String[] parts = eval.split(" ");
        int words = parts.length;

        for(String part: parts){
            if(part.length() < 1 || !part.matches(".*\\w+.*")){
                words--;
            }
        }

        return words <= 25 && words > 0;
    }

    /**
     *
     * @param value this is a value to evaluate
     * @return true if letter only such as the name
     */
    public static boolean lettersOnly(String value){
        // The value must start with a Unicode letter. After that, letters, separator characters
        // and punctuation may follow, so "Anne-Marie O'Neil" passes, while "1Anne" or any value
        // containing a digit fails.
        String pattern = "^\\p{L}+[\\p{L}\\p{Z}\\p{P}]{0,}";
        return value.matches(pattern);
    }

    /**
     * Only ASCII letters and digits are accepted, plus underscore and hyphen when allowHyphens is
     * true. The star quantifier lets an empty string match.
     */
    public static boolean isAlphanumeric(String field, boolean allowHyphens){
        String pat = "^[a-zA-Z0-9]*$";
        if(allowHyphens){
            pat = "^[a-zA-Z0-9_\\-]*$";
        }
        return field.matches(pat);
    }



    /* 
        -------------------------------------------------------------------------------------------
        GENERAL VALIDATIONS.
        -------------------------------------------------------------------------------------------
    */
    public static boolean twoTextsMatch(EditText txt1, EditText txt2){
        return twoTextsMatch(txt1.getText().toString(), txt2.getText().toString());
    }

    /**
     * The comparison is exact and case-sensitive.
     */
    public static boolean twoTextsMatch(String txt1, String txt2){
        return txt1.equals(txt2);
    }

    /* 
        -------------------------------------------------------------------------------------------
        Validator -> END 
        -------------------------------------------------------------------------------------------
    */
}
