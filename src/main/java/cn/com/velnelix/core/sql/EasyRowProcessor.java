package cn.com.velnelix.core.sql;

import org.apache.commons.dbutils.BasicRowProcessor;

/**
 * Turns each row into a map keyed by column label, looked up whatever the case, so that
 * "recordCount" finds the RECORDCOUNT column that most databases report.
 */
public class EasyRowProcessor extends BasicRowProcessor {
}
