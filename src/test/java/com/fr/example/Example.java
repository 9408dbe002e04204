/*
 * Runs as a small command-line demo that needs exactly three arguments and otherwise prints a
 * usage line and exits with status 1. The pool's lookup knows only the name "sheet", and the
 * loaded model is printed as tab-separated lines, header first. The message part registers a data
 * access object under the key "example" before saving under that same key, then prints the user's
 * messages as indented JSON.
 */
package com.fr.example;

import com.fr.base.TableData;
import com.fr.base.platform.msg.GeneralMessageDataAccessObject;
import com.fr.base.platform.msg.Message;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.data.DataSourcePool;
import com.fr.data.dao.JDBCDataAccessObjectProperties;
import com.fr.data.impl.excelplus.ExcelDataModelPlus;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * Loads a spreadsheet through a DataSourcePool and prints it, then saves a message for a user in an H2
 * database under target/ and prints that user's messages as the client gets them.
 */
public class Example {

    public static void main(final String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: Example <spreadsheet .xls or .xlsx> <user name> <message text>");
            System.exit(1);
        }
        final TableData sheet = new TableData() {
            public DataModel createDataModel(Calculator calculator) {
                return new ExcelDataModelPlus(args[0], true, null);
            }
        };
        // Any name other than "sheet" maps to null.
        DataSourcePool pool = new DataSourcePool(name -> "sheet".equals(name) ? sheet : null);
        pool.addDataSource("sheet");
        pool.startLoadData(new Calculator());
        DataModel model = pool.getDataModel("sheet");
        // Starting at -1 prints the column names as the first line, before the data rows.
        for (int row = -1; row < model.getRowCount(); row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < model.getColumnCount(); col++) {
                // A tab goes only between columns, never before the first one.
                line.append(col == 0 ? "" : "\t").append(row < 0 ? model.getColumnName(col) : model.getValueAt(row, col));
            }
            System.out.println(line);
        }

        // The registration must come before the save below, which looks up the same key "example".
        MessageHelper.registerMessageDataAccessObject("example", new GeneralMessageDataAccessObject() {
            public Class getDBClass() {
                return Message.class;
            }

            public String getTable() {
                return "FR_MESSAGE";
            }

            public JDBCDataAccessObjectProperties createDataAccessObjectProperties() {
                return new JDBCDataAccessObjectProperties("org.h2.Driver", "jdbc:h2:./target/example-messages",
                                                          "sa", "", getObjectTableMapper());
            }
        });
        MessageHelper.save("example", new Message(1, args[1], args[2], null, null, null));
        // toString(2) indents the JSON by two spaces per level.
        System.out.println(MessageHelper.getMessageJSONObject(args[1], null).toString(2));
        // The pool's loader threads stay for later loads; the example is done.
        System.exit(0);
    }
}
