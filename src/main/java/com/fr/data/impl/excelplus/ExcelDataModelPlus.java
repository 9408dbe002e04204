/*
 * Exposes spreadsheet rows as a lazily loaded table model. Every accessor calls initData, which
 * resolves the path through the parameters, picks the .xlsx or .xls/.et reader from the path's
 * ending, and caches the rows it returns. When column names are wanted, the first loaded row
 * becomes the header and is removed from the data. A static helper separately returns every sheet
 * of a stream as one row list per sheet.
 */
package com.fr.data.impl.excelplus;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DataModel for excel file
 *
 */
public class ExcelDataModelPlus extends AbstractDataModel {
	/**
	 * Set from the width of the first loaded row; later rows may be shorter, which is why
	 * getValueAt returns null past a row's end.
	 */
	private int columnCount = 0;

	private String[] columnNames;

	private List<Object[]> rowDataList = new ArrayList<Object[]>();

	private boolean needColumnName;

	private String filePath;

	private Parameter[] params;

	private InputStream inputStream;


	/**
	 * With no stream, initData reads straight from the resolved path.
	 */
	public ExcelDataModelPlus(String filePath, boolean needColumnName,
			Parameter[] parameters) {
		super();
		this.filePath = filePath;
		this.needColumnName = needColumnName;
		this.params = parameters;
	}

    public ExcelDataModelPlus(InputStream inputStream, String filePath) {
        this(inputStream, filePath, false, null);
    }

    public ExcelDataModelPlus(InputStream inputStream, String filePath,
                              boolean needColumnName, Parameter[] parameters) {
        super();
        this.inputStream = inputStream;
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = parameters;
    }

	public int getColumnCount() throws TableDataException {
		initData();
		return columnCount;
	}

	public String getColumnName(int column) throws TableDataException {
		initData();
		String defaultColumnName = new StringBuilder("#")
				.append((column + 1)).toString();
		if (needColumnName) {
			// A column beyond the header row's width still gets the default name, so column 2
			// yields "#3".
			return (null != columnNames && column < columnNames.length) ? columnNames[column]
					: defaultColumnName;
		}
		return defaultColumnName;
	}

	@Override
	public boolean hasRow(int row) throws TableDataException {
		// Goes through getRowCount so that asking about a row also triggers loading.
		return row >= 0 && row < getRowCount();
	}

	public int getRowCount() throws TableDataException {
		initData();
		return rowDataList.size();
	}

	public Object getValueAt(int row, int column) throws TableDataException {
		initData();
		if (column >= rowDataList.get(row).length)
			// 该行的列数有可能小于最大列数,即excel无法确定列数
			return null;
		return rowDataList.get(row)[column];
	}

	public void release() throws Exception {
		// do nothing
	}


	/**
	 * Loading is skipped only while the list holds rows, so a source that yields no rows is read
	 * again on every accessor call.
	 */
	private void initData() {
		if (!rowDataList.isEmpty()) {
			return;
		}

		String completePath = generateCompletePath(filePath, params);
		try {
            // With a stream, a path with none of the known endings leaves the list empty; with a
            // plain path, an unknown ending tries the 2007 reader and falls back to the 2003
            // reader if it throws.
            if (inputStream != null) {
                if (completePath.endsWith(".xlsx")) {
                    rowDataList = new Excel2007Util(inputStream, false).getRowDataList();
                } else if (completePath.endsWith(".xls") || completePath.endsWith(".et")) {
                    rowDataList = new Excel2003Util(inputStream, false).getRowDataList();
                }
            } else {
                if (completePath.endsWith(".xlsx")) {
                    rowDataList = new Excel2007Util(completePath, false).getRowDataList();
                } else if (completePath.endsWith(".xls")) {
                    rowDataList = new Excel2003Util(completePath, false).getRowDataList();
                } else {
                    try {
                        rowDataList = new Excel2007Util(completePath, false).getRowDataList();
                    } catch (Exception e) {
                        rowDataList = new Excel2003Util(completePath, false).getRowDataList();
                    }
                }
            }

			if (rowDataList.size() > 0) {
				columnCount = rowDataList.get(0).length;
			}
		} catch (Exception e) {
			// A read failure is only logged, so callers see whatever list was set before it, often
			// the empty initial one.
			FRLogger.getLogger().error(e.getMessage(), e);
		}

		// Runs after columnCount is set, so the count is the header row's width.
		if (needColumnName && rowDataList.size() > 0) {
			Object[] colNameArr = rowDataList.get(0);
			columnNames = new String[colNameArr.length];
			for (int i = 0; i < colNameArr.length; i++) {
				columnNames[i] = colNameArr[i].toString();
			}
			rowDataList.remove(0);
		}

	}

	/**
	 * Returns the empty string after logging a failed substitution, which matches none of the
	 * suffix checks.
	 */
	protected static String generateCompletePath(String fileName,
			Parameter[] parameters) {
		try {
			return ParameterHelper.analyze4Templatee(fileName, parameters);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return "";
	}

	/**
	 * 根据excel文件流全部的sheet表及对应的内容
	 *
	 * @param inputStream
	 * @param url
	 * @return List<List<Object[]>>
	 * @throws Exception
	 */
	public static List<List<Object[]>> createMutiSheetData(
			InputStream inputStream, String url) throws Exception {
		// A url with none of the three endings gives an empty list; each .xls/.et sheet list is
		// added as the reader returns it.
		List<List<Object[]>> mutiSheetDataList = new ArrayList<List<Object[]>>();

		if (url.endsWith(".xlsx")) {
			List<Excel2007Util> excel2007List = Excel2007Util
					.createMutiSheetExcel(inputStream);
			for (Excel2007Util excel2007 : excel2007List) {
				mutiSheetDataList.add(excel2007.getRowDataList());
			}
		} else if (url.endsWith(".xls") || url.endsWith(".et")) {
			mutiSheetDataList.addAll(Excel2003Util.createMutiSheetExcel(inputStream));
		}

		return mutiSheetDataList;

	}
}
