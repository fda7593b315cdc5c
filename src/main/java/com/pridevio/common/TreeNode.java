package com.pridevio.common;

import java.io.Serializable;

/**
 * A node of the knowledge-point tree handed to the knowledge point picker.
 */
public class TreeNode implements Serializable {
}
