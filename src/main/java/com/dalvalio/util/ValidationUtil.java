/*
 * Validates file paths, class names and platform identity fields. The path and class checks report
 * through a ValidationResult whose flag stays true on success. checkPDSystemInfo instead logs the
 * problem and throws CallHomeException on the first empty required field. Each check stops at its
 * first failure, so at most one message is reported.
 */
package com.dalvalio.util;

import com.dalvalio.entity.SystemInfoEntity;
import com.dalvalio.exception.CallHomeException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ValidationUtil {

    public static final String error_empty_file_path = "The Check File Path valule is Empty!";
    public static final String error_non_exist_file_path = "The Check File Path [%s] does't exist!";
    public static final String error_invalid_file_path = "The Check File Path [%s] is not valid File Path!";
    public static final String error_empty_classname = "The Check Class Name valule is Empty!";
    public static final String error_cannot_load_class_name = "Cannot load Class [%s] with ClassLoader.";
    public static final String error_class_not_parent = "The Class [%s] doesn't have the parent class [%s].";

    public static ValidationResult validateFilePath(String checkFilePath) {
        ValidationResult validationResult = new ValidationResult();

        // An empty string from checkFilePath means the path passed; any other text is the failure
        // message.
        String resultStr = checkFilePath(checkFilePath);
        if (!StringUtils.isEmpty(resultStr)) {
            validationResult.setResultFlg(false);
            validationResult.setResultStr(resultStr);
        }

        return validationResult;
    }

    /**
     * Checks in order for an empty path, a missing path, then a path that is not a regular file. A
     * directory exists but fails the last test, so "/tmp" gives the invalid-path message.
     */
    private static String checkFilePath(String checkFilePath) {
        String resultStr = "";
        if (StringUtils.isEmpty(checkFilePath)) {
            return error_empty_file_path;
        }
        File checkFile = new File(checkFilePath);
        if (!checkFile.exists()) {
            resultStr = String.format(error_non_exist_file_path, checkFilePath);
            return resultStr;
        }
        if (!checkFile.isFile()) {
            resultStr = String.format(error_invalid_file_path, checkFilePath);
            return resultStr;
        }

        return resultStr;
    }

    /**
     * With no interfaces passed, only loading the class is checked. Each given type must be the
     * loaded class or a supertype of it. The first type that is not ends the loop, and the message
     * names both classes.
     */
    public static ValidationResult validateClassName(String checkClassName, Class... checkInterfaces) {
        ValidationResult validationResult = new ValidationResult();
        if (StringUtils.isEmpty(checkClassName)) {
            validationResult.setResultFlg(false);
            validationResult.setResultStr(error_empty_classname);
            return validationResult;
        }

        Class checkClass = null;
        try {
            checkClass = GCHCoreUtil.getClassWithFullName(checkClassName);
        } catch (ClassNotFoundException e) {
            validationResult.setResultFlg(false);
            validationResult.setResultStr(String.format(error_cannot_load_class_name, checkClassName));
            return validationResult;
        }

        for (Class tmpClass : checkInterfaces) {
            if (!tmpClass.isAssignableFrom(checkClass)) {
                validationResult.setResultFlg(false);
                validationResult.setResultStr(String.format(error_class_not_parent, checkClass.getName(), tmpClass.getName()));
                break;
            }
        }

        return validationResult;
    }
    
    /**
     * Logs the whole entity at info level before checking. It then throws on the first empty
     * field, in the order serial number, series, then ID and name together.
     */
    public static void checkPDSystemInfo(SystemInfoEntity chSysInfo, Logger errorLogger) throws CallHomeException {
        errorLogger.info("chSysInfo is :" + chSysInfo);
        String errorMsg = "";
        
        if (StringUtils.isEmpty(chSysInfo.getProductSerialNumber())) {
            errorMsg = "The value of Product SerialNumber of the Platform is empty, please check it!";
            errorLogger.error(errorMsg);
            throw new CallHomeException(errorMsg);
        }
        
        if (StringUtils.isEmpty(chSysInfo.getProductSeries())) {
            errorMsg = "The value of Product Series of the Platform is empty, please check it!";
            errorLogger.error(errorMsg);
            throw new CallHomeException(errorMsg);
        }
        
        // Fails only when both product ID and product name are empty; either one alone passes,
        // though the message names only the ID.
        if (StringUtils.isEmpty(chSysInfo.getProductId()) && StringUtils.isEmpty(chSysInfo.getProductName())) {
            errorMsg = "The value of Product ID of the Platform is empty, please check it!";
            errorLogger.error(errorMsg);
            throw new CallHomeException(errorMsg);
        }
    }

}
