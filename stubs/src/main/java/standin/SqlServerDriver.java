// Stand-in for the BUILDS database server (SQL Server): a JDBC driver for URLs that begin with
// jdbc:sqlserver-standin: and hands on to an H2 database in its MSSQLServer mode, for example
// jdbc:sqlserver-standin:./builds;SCHEMA=BUILDS opens ./builds.mv.db. A statement text that
// begins with "use <name>" followed by another statement, as a T-SQL batch may, makes <name> the
// current schema and runs the rest.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerDriver implements Driver {

	public static final String PREFIX = "jdbc:sqlserver-standin:";
	private static final Pattern USE_BATCH = Pattern.compile("\\s*(use\\s+\\w+)\\s+(\\S.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=MSSQLServer", info);
		return (Connection) wrap(Connection.class, h2);
	}

	/** Statements made by the connection split a leading "use <name>" off their batch. */
	private static Object wrap(Class<?> type, Object target) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (type == Statement.class && args != null && args.length == 1 && args[0] instanceof String
					&& method.getName().startsWith("execute")) {
				Matcher batch = USE_BATCH.matcher((String) args[0]);
				if (batch.matches()) {
					((Statement) target).execute(batch.group(1));
					args = new Object[] {batch.group(2)};
				}
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createStatement") ? wrap(Statement.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
