package com.lanronia.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.ui.internal.text.sql.parsing.SQLFragmentManagerProvider;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.junit.Test;

public class SQLFormatTest {

	private final SQLFormatter formatter = SQLFormatterFactory.create(EnumParserVersion.ORACLE, SQLFormatOptions.getDefaultSettings());

	/** Formats the region as PG does and writes the result back; returns the region's new text. */
	private String format(Document document, int offset, int length) throws Exception {
		IFragmentManager fragments = SQLFragmentManagerProvider.getInstance().getFragmentManager(EnumParserVersion.ORACLE,
				document, new Region(offset, length));
		String formatted = (String) (fragments.getStatementCount() > 0 ? formatter.format(fragments)
				: formatter.format(document.get(), offset, length)).getFormattedObject();
		document.replace(offset, length, formatted);
		return formatted;
	}

	@Test
	public void formatsStatementsOnce() throws Exception {
		String sql = "select a,b from t where x='a;b' -- c;\n;update t set a=1 /* ; */ where b in (select c from d);\n"; //$NON-NLS-1$
		Document document = new Document(sql);
		String formatted = format(document, 0, document.getLength());
		assertNotEquals(sql, formatted);
		assertEquals(2, SQLFragmentManagerProvider.getInstance().getFragmentManager(EnumParserVersion.ORACLE, document,
				new Region(0, document.getLength())).getStatementCount());
		assertEquals(formatted, format(document, 0, document.getLength()));
	}

	@Test
	public void formatsRegionOnly() throws Exception {
		Document document = new Document("select 1 from dual;\nselect x,y from z"); //$NON-NLS-1$
		int offset = document.get().indexOf('\n') + 1;
		String region = document.get(offset, document.getLength() - offset);
		String formatted = formatter.format(document.get(), offset, region.length()).getFormattedObject().toString();
		assertNotEquals(region, formatted);
		document.replace(offset, region.length(), formatted);
		assertEquals("select 1 from dual;\n" + formatted, document.get()); //$NON-NLS-1$
		assertEquals(formatted, formatter.format(document.get(), offset, formatted.length()).getFormattedObject());
	}
}
