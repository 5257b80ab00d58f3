/*
 * Subclasses FileProvider without adding any behavior of its own.
 */
package com.calsanex.libs.um;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
