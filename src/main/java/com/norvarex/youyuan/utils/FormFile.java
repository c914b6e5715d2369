/*
 * Holds one file part of a multipart upload: the file, its form field name and its content type,
 * all set once in the constructor and read only through getters.
 */
package com.norvarex.youyuan.utils;

import java.io.File;

/**
 * 上传的文件（multipart 中的一个文件部分）
 */
public class FormFile {

    private File file;

    //表单字段名
    private String parameterName;

    private String contentType;

    public FormFile(File file, String parameterName, String contentType) {
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }

}
