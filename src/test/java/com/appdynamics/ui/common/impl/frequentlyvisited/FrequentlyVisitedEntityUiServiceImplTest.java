/*
 * Tests how visits are recorded and read back as user preferences of one preference type, using a
 * mocked preference manager, UI manager and user manager reached through a locator override. A
 * visit finds the current user's preference named after the entity's type, and its sub type when
 * one is given. On a first visit the preference is created through the UI manager; otherwise its
 * entity list of ids and visit counts is updated. Reading a type gathers its own preference and
 * those of its sub types, and removing a type deletes them all.
 */
package com.appdynamics.ui.common.impl.frequentlyvisited;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.common.api.frequentlyvisited.entities.UiFrequentlyVisitedEntity;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntity;
import com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited.FrequentlyVisitedEntityPrefValue;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The visits of the current user kept as the user's preferences: one per entity type, counting
 * each entity's visits.
 */
public class FrequentlyVisitedEntityUiServiceImplTest {

    /**
     * The entity type every visit and preference in these tests uses; it is also the preference
     * name for visits without a sub type.
     */
    private static final String PAGE_TYPE = "CUSTOM_PAGE";

    private IUserPreferenceManager preferenceManager;
    private IUIManager uiManager;
    private FrequentlyVisitedEntityUiServiceImpl service;

    @BeforeMethod
    public void setUp() throws Exception {
        preferenceManager = mock(IUserPreferenceManager.class);
        uiManager = mock(IUIManager.class);
        // The user manager serves a current user with id 4 for the service to look up.
        IUserManager userManager = mock(IUserManager.class);
        User user = new User();
        user.setId(4L);
        when(userManager.getCurrentUser()).thenReturn(user);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getUserPreferenceManager()).thenReturn(preferenceManager);
        when(locator.getUIManager()).thenReturn(uiManager);
        when(locator.getUserManager()).thenReturn(userManager);
        service = new FrequentlyVisitedEntityUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    /**
     * A visit with just an id, the fixed type and an optional sub type.
     */
    private static UiFrequentlyVisitedEntity visit(long id, String subType) {
        UiFrequentlyVisitedEntity entity = new UiFrequentlyVisitedEntity();
        entity.setEntityId(id);
        entity.setEntityType(PAGE_TYPE);
        entity.setEntitySubType(subType);
        return entity;
    }

    /**
     * The entity list is copied into an ArrayList because the list from Arrays.asList can't grow
     * or shrink.
     */
    private static UserPreference preference(long id, String name, FrequentlyVisitedEntity... visited) {
        FrequentlyVisitedEntityPrefValue value = new FrequentlyVisitedEntityPrefValue();
        value.setEntityList(new ArrayList<FrequentlyVisitedEntity>(Arrays.asList(visited)));
        UserPreference preference = new UserPreference();
        preference.setId(id);
        preference.setName(name);
        preference.setValue(value);
        return preference;
    }

    @Test
    public void aFirstVisitStartsTheTypesPreference() throws Exception {
        // No stored preferences, so the visit has nothing to update.
        when(preferenceManager.getCurrentUserPreferencesOfKey(any(UserPreferenceKey.class))).thenReturn(new UserPreference[0]);

        service.update(visit(12L, null));

        ArgumentCaptor<FrequentlyVisitedEntityPrefValue> value = ArgumentCaptor.forClass(FrequentlyVisitedEntityPrefValue.class);
        // A new preference is created through the UI manager under PREFERENCE_TYPE, named by the
        // type alone since the sub type is null.
        verify(uiManager).createUserPreference(eq(FrequentlyVisitedEntityUiServiceImpl.PREFERENCE_TYPE), eq(PAGE_TYPE), value.capture());
        assertEquals(value.getValue().getEntityList().size(), 1);
        assertEquals(value.getValue().getEntityList().get(0).getId().longValue(), 12L);
        // A first visit starts the count at 1.
        assertEquals(value.getValue().getEntityList().get(0).getCount(), 1L);
    }

    /**
     * A revisited entity counts one more visit and becomes the most recent one.
     */
    @Test
    public void aRevisitCountsOneMoreAndComesFirst() throws Exception {
        // Entity 11 has 5 visits and entity 12 has 2, with 11 listed first.
        UserPreference preference = preference(1L, PAGE_TYPE, new FrequentlyVisitedEntity(11L, 5), new FrequentlyVisitedEntity(12L, 2));
        when(preferenceManager.getCurrentUserPreferencesOfKey(any(UserPreferenceKey.class))).thenReturn(new UserPreference[] {preference});

        service.update(visit(12L, null));

        // The existing preference is updated, not created anew.
        verify(preferenceManager).updateUserPreference(preference);
        List<FrequentlyVisitedEntity> visited = ((FrequentlyVisitedEntityPrefValue) preference.getValue()).getEntityList();
        assertEquals(visited.get(0).getId().longValue(), 12L);
        // Entity 12 moves ahead of 11 with 2+1=3 visits although 11 has more, so this list is
        // ordered by recency.
        assertEquals(visited.get(0).getCount(), 3L);
        // The revisited entity is not added a second time.
        assertEquals(visited.size(), 2);
    }

    /**
     * The entities of a type include those of its sub types, the most visited first; the sub type
     * alone reads only its own.
     */
    @Test
    public void aTypeReadsItsSubTypesToo() throws Exception {
        // The sub type preference is named with getPreferenceName, so it is found by the same rule
        // the service uses.
        when(preferenceManager.getCurrentUserPreferencesOfKey(any(UserPreferenceKey.class))).thenReturn(new UserPreference[] {
                preference(1L, PAGE_TYPE, new FrequentlyVisitedEntity(11L, 1)),
                preference(2L, FrequentlyVisitedEntityUiServiceImpl.getPreferenceName(PAGE_TYPE, "web"), new FrequentlyVisitedEntity(21L, 4))});

        List<UiFrequentlyVisitedEntity> all = service.getByEntityType(PAGE_TYPE);
        assertEquals(all.size(), 2);
        // Entity 21 has 4 visits against 1 for entity 11, so it comes first.
        assertEquals(all.get(0).getEntityId(), 21L);
        // The sub type is recovered from the preference the entity was stored under.
        assertEquals(all.get(0).getEntitySubType(), "web");
        assertEquals(all.get(0).getVisitCount(), 4);

        List<UiFrequentlyVisitedEntity> web = service.getByEntityTypeAndSubType(PAGE_TYPE, "web");
        // Reading the sub type alone leaves out entity 11 of the plain type.
        assertEquals(web.size(), 1);

        service.remove(PAGE_TYPE);
        // Removing the type deletes both its own preference (1) and its sub type's (2), in a
        // single call.
        verify(preferenceManager).deleteUserPreference(1L, 2L);
    }
}
