package com.talrolia.ezgc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.provider.SilkTalk;
import com.talrolia.ezgc.provider.SilkTalkProvider;

/** The local org chart: DBUtils stores through SilkTalkProvider and reads employees joined with their department. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

	@Test
	public void employeesComeBackPerCompanyWithTheirDepartment() throws Exception {
		Robolectric.setupContentProvider(SilkTalkProvider.class, SilkTalk.AUTHORITY);
		DBUtils db = new DBUtils(RuntimeEnvironment.getApplication());
		DepartmentInfo dept = new DepartmentInfo();
		dept.setId(5);
		dept.setName("Sales");
		dept.setLevel(1);
		db.addDept(dept, 7, true);
		EmployeesInfo emp = new EmployeesInfo();
		emp.setId(11);
		emp.setName("Li");
		emp.setParentId(5);
		emp.setExtNumber("8001");

		assertTrue(db.addEmployess(emp, 7, true) > 0);
		assertEquals(-1, db.addEmployess(emp, 7, true));
		List<EmployeesInfo> list = db.queryEmployees(7);
		assertEquals(1, list.size());
		assertEquals("Li", list.get(0).getName());
		assertEquals("Sales", list.get(0).getParentName());
		assertEquals("8001", list.get(0).getExtNumber());
		assertTrue(db.queryEmployees(8).isEmpty());

		assertTrue(db.delEmployees(11));
		assertTrue(db.queryEmployees(7).isEmpty());
	}
}
