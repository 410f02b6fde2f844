package com.ixdemex.app;

import static org.junit.Assert.assertEquals;

import com.ixdemex.AppCase;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.hall.HallHome;

import org.junit.Test;

public class StartTest extends AppCase {

    @Test
    public void storedAccountReachesTheHall() {
        HallHome hall = hall("13800000001", "123456");
        assertEquals("101", AccountService.getUserId());
        assertEquals("小食客", AccountService.getName());
    }
}
