/*
 * Exercises DBUtils against a real SilkTalkProvider registered with Robolectric, so every write
 * goes through the content resolver into the provider's database and every read comes back as a
 * query. Rows are keyed by a company id, and client companies also by a user id. Each test
 * registers the provider itself, adds departments, employees, groups or client companies, and then
 * checks what the queries and the raw provider URIs return.
 */
package com.talrolia.ezgc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.provider.SilkTalk;
import com.talrolia.ezgc.provider.SilkTalkProvider;

/** The local org chart: DBUtils stores through SilkTalkProvider and reads employees joined with their department. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

	@Test
	public void employeesComeBackPerCompanyWithTheirDepartment() throws Exception {
		// Each test registers the provider again, since Robolectric builds a new application and
		// provider state for every test.
		Robolectric.setupContentProvider(SilkTalkProvider.class, SilkTalk.AUTHORITY);
		DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());
		DepartmentInfo dept = new DepartmentInfo();
		dept.setId(5);
		dept.setName("Sales");
		dept.setLevel(1);
		// Department 5 under company 7; employees whose parent id is 5 join to it.
		db.addDept(dept, 7, true);
		EmployeesInfo emp = new EmployeesInfo();
		emp.setId(11);
		emp.setName("Li");
		emp.setParentId(5);
		emp.setExtNumber("8001");

		// The first add returns a positive row id.
		assertTrue(db.addEmployess(emp, 7, true) > 0);
		// Adding the same employee id for the same company again returns -1, and no second row is
		// written.
		assertEquals(-1, db.addEmployess(emp, 7, true));
		List<EmployeesInfo> list = db.queryEmployees(7);
		assertEquals(1, list.size());
		assertEquals("Li", list.get(0).getName());
		// The parent name comes from the joined department row; the employee object never had it
		// set.
		assertEquals("Sales", list.get(0).getParentName());
		assertEquals("8001", list.get(0).getExtNumber());
		// Company 8 has no rows, so the query gives an empty list and not null.
		assertTrue(db.queryEmployees(8).isEmpty());

		// Deleting by employee id empties company 7's list again.
		assertTrue(db.delEmployees(11));
		assertTrue(db.queryEmployees(7).isEmpty());
	}

	@Test
	public void aGroupIsReadBackByItsId() throws Exception {
		Robolectric.setupContentProvider(SilkTalkProvider.class, SilkTalk.AUTHORITY);
		Group group = new Group();
		group.setId(42);
		group.setDisplayName("项目组");
		assertTrue(new DBUtils(RuntimeEnvironment.getApplication()).addGroup(group));

		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContentUris.withAppendedId(SilkTalk.GroupTable.CONTENT_URI, 42), new String[] { "displayName" }, null, null, null);
		// Exactly one row matches id 42.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("项目组", cursor.getString(0));
	}

	@Test
	public void employeesJoinedWithTheirDepartmentAreFilteredByBoundValues() throws Exception {
		Robolectric.setupContentProvider(SilkTalkProvider.class, SilkTalk.AUTHORITY);
		DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());
		DepartmentInfo dept = new DepartmentInfo();
		dept.setId(5);
		dept.setName("Sales");
		db.addDept(dept, 7, true);
		EmployeesInfo emp = new EmployeesInfo();
		emp.setId(11);
		emp.setName("Li");
		emp.setParentId(5);
		db.addEmployess(emp, 7, true);

		// no sort order given
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(SilkTalk.Employees.CONTENT_URI, "Department"), new String[] { "Employees.name", "Department.name" },
				"Employees.company_Id = ?", new String[] { "7" }, null);
		// The Department path segment asks the provider for the employee and department join; the
		// selection's ? is bound to "7", and the null sort order must still give a result.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Li", cursor.getString(0));
		assertEquals("Sales", cursor.getString(1));
	}

	@Test
	public void updatingAClientCompanyLeavesAnotherUsersCopy() throws Exception {
		Robolectric.setupContentProvider(SilkTalkProvider.class, SilkTalk.AUTHORITY);
		DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());
		ClientCompany company = new ClientCompany();
		company.setCusId(300);
		company.setCusName("Acme");
		// The same customer id 300 is stored twice under company 7, once for user 1 and once for
		// user 2.
		db.addClientCompany(company, 7, 1, true);
		db.addClientCompany(company, 7, 2, true);

		company.setCusName("Acme Ltd");
		// The update is scoped to company 7 and user 2, so user 1's copy keeps its old name.
		assertTrue(db.updateClientCompany(company, 7, 2));
		List<ClientCompany> first = db.queryClientCompany(7, 1);
		assertEquals(1, first.size());
		assertEquals("Acme", first.get(0).getCusName());
		List<ClientCompany> second = db.queryClientCompany(7, 2);
		assertEquals(1, second.size());
		assertEquals("Acme Ltd", second.get(0).getCusName());
	}
}
