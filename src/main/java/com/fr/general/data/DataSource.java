/*
 * Supplies raw input whose content can depend on the parameters passed.
 */
package com.fr.general.data;

import com.fr.base.Parameter;

import java.io.InputStream;

/**
 * 数据来源, 按参数给出数据流.
 */
public interface DataSource {

    InputStream getSourceStream(Parameter[] params) throws Exception;
}
