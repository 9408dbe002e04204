/*
 * Callback for work done during a submit, run once per parse and once at the end; extending
 * Cloneable lets implementations use Object.clone.
 */
package com.fr.data;

import com.fr.script.Calculator;

/**
 * 提交过程中对每个提交任务调用的方法.
 */
public interface SubmitJob extends Cloneable {

    /**
     * 每次解析过程调用一次.
     */
    void doJob(Calculator calculator) throws Exception;

    /**
     * 提交完成后调用一次.
     */
    void doFinish(Calculator calculator) throws Exception;

    String getJobType();
}
