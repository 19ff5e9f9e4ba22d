package com.zalvobex.jolimark_inkjct.base.mvp;

/**
 * Parent of the models' contracts.
 */
public interface BaseModel {
}
