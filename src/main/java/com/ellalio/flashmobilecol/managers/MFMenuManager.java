/*
 * Builds the lists of MFMenu entries that make up two navigation menus: a short one with two
 * entries for the login screen and a longer one for the signed-in user. Each entry gets a numeric
 * id, a label read from string resources through the given Context, and, at top level, an icon
 * drawable. An expandable entry holds a list of child MFMenu items, which have no icon except one.
 * Most child ids are the parent id followed by one digit, such as 21 and 22 under 2 or 141 and 142
 * under 14. Child 13 under parent 9 does not follow that pattern. Callers reach one shared
 * instance through getInstance.
 */
package com.ellalio.flashmobilecol.managers;

import android.content.Context;

import com.ellalio.flashmobilecol.R;
import com.ellalio.flashmobilecol.models.MFMenu;
import com.ellalio.flashmobilecol.models.MFSuscription;

import java.util.ArrayList;

public class MFMenuManager {
	
	/**
	 * Shared instance. Every constructor call overwrites it, so it always points at the most
	 * recently created MFMenuManager.
	 */
	private static MFMenuManager manager;
	private MFSuscription suscription;
	
	/**
	 * Registering this as the shared instance means a direct new MFMenuManager() also replaces the
	 * object that getInstance returns.
	 */
	public MFMenuManager() {
		manager = this;
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards, unless a
	 * later constructor call has replaced it.
	 */
	public static MFMenuManager getInstance() {
		if (manager == null) {
			manager = new MFMenuManager();
		}
		return manager;
	}

	/**
	 * Returns a new list on every call, with ids 11 and 12 in that order, so a caller can modify
	 * its copy without affecting the next call.
	 */
	public ArrayList<MFMenu> createLoginMenu(Context context) {
		
		ArrayList<MFMenu> menuItems = new ArrayList<MFMenu>();

		MFMenu menuItem;
		
		// The single menuItem variable is reused, but each add stores the current object before a
		// new MFMenu is assigned, so the list entries stay separate objects.
		menuItem = new MFMenu();
		menuItem.setId(11);
		menuItem.setName(context.getString(R.string.iniciar_sesion));
		menuItem.setIcon(R.drawable.sesion_ico);
		menuItems.add(menuItem);
		
		menuItem = new MFMenu();
		menuItem.setId(12);
		menuItem.setName(context.getString(R.string.activacion_sim));
		menuItem.setIcon(R.drawable.porta_ico);
		menuItems.add(menuItem);
		
		return menuItems;
	}
	
	/**
	 * The top-level order comes from the add calls, not from the ids: 30, 1, 2, 3, 5, 6, 7, 4, 14,
	 * 9, 10. Moving an add call moves the entry on screen.
	 */
	public ArrayList<MFMenu> createMenu(Context context) {
		
		ArrayList<MFMenu> menuItems = new ArrayList<MFMenu>();

		MFMenu menuItem = new MFMenu();
		menuItem.setId(30);
		menuItem.setName(context.getString(R.string.mi_perfil));
		menuItem.setIcon(R.drawable.user_ico);
		menuItems.add(menuItem);

		
		menuItem = new MFMenu();
		menuItem.setId(1);
		menuItem.setName(context.getString(R.string.saldo));
		menuItem.setIcon(R.drawable.saldo_ico);
		menuItems.add(menuItem);

		// Expandable entries pair setCanExpand(true) with setSubMenu. The children 21 and 22 have
		// no icon.
		menuItem = new MFMenu();
		menuItem.setId(2);
		menuItem.setCanExpand(true);
		menuItem.setName(context.getString(R.string.recargas_unica));
		menuItem.setIcon(R.drawable.recargas_ico);
		// subMenuItems and subMenuItem are later assigned new objects for groups 14 and 9, so the
		// list attached here keeps only 21 and 22.
		ArrayList<MFMenu> subMenuItems = new ArrayList<MFMenu>();
		MFMenu subMenuItem = new MFMenu();
		subMenuItem.setId(21);
		subMenuItem.setName(context.getString(R.string.recargas_unica));
		subMenuItems.add(subMenuItem);
		subMenuItem = new MFMenu();
		subMenuItem.setId(22);
		subMenuItem.setName(context.getString(R.string.recargas_recurrente));
		subMenuItems.add(subMenuItem);
		menuItem.setSubMenu(subMenuItems);
		menuItems.add(menuItem);
		
		
		menuItem = new MFMenu();
		menuItem.setId(3);
		menuItem.setName(context.getString(R.string.planes));
		menuItem.setIcon(R.drawable.planes_ico);
		menuItems.add(menuItem);

		MFMenu menuItem2 = new MFMenu();
		menuItem2.setId(12);
		menuItem2.setName(context.getString(R.string.activacion_sim));
		menuItem2.setIcon(R.drawable.porta_ico);

		menuItem = new MFMenu();
		menuItem.setId(5);
		menuItem.setName(context.getString(R.string.switch_de_datos));
		menuItem.setIcon(R.drawable.switch_ico);
		menuItems.add(menuItem);

		menuItem = new MFMenu();
		menuItem.setId(6);
		menuItem.setName(context.getString(R.string.historial));
		menuItem.setIcon(R.drawable.historial_ico);
		menuItems.add(menuItem);

		menuItem = new MFMenu();
		menuItem.setId(7);
		menuItem.setName(context.getString(R.string.transferir_saldo));
		menuItem.setIcon(R.drawable.transfer_ico);
		menuItems.add(menuItem);

		// Entry 4 is added only after its children 41 and 42 are attached, which places it right
		// after 7 in the final list.
		menuItem = new MFMenu();
		menuItem.setId(4);
		menuItem.setName(context.getString(R.string.portabilidad));
		menuItem.setIcon(R.drawable.porta_ico);

        ArrayList<MFMenu> itemSubMenus = new ArrayList<MFMenu>();
        MFMenu itemSubMenu = new MFMenu();
        itemSubMenu.setId(41);
        itemSubMenu.setName(context.getString(R.string.trae_tu_numero));
        itemSubMenus.add(itemSubMenu);

        itemSubMenu = new MFMenu();
        itemSubMenu.setId(42);
        itemSubMenu.setName(context.getString(R.string.status_portabilidad));
        itemSubMenus.add(itemSubMenu);
        menuItem.setCanExpand(true);
        menuItem.setSubMenu(itemSubMenus);

		menuItems.add(menuItem);

		// Expandable group 14 with children 141 and 142. subMenuItems is assigned a new list here,
		// so group 2 keeps its own children.
		menuItem = new MFMenu();
		menuItem.setId(14);
		menuItem.setName(context.getString(R.string.menu_devices));
		menuItem.setCanExpand(true);
		menuItem.setIcon(R.drawable.lock_ico);
		subMenuItems = new ArrayList<MFMenu>();
		subMenuItem = new MFMenu();
		subMenuItem.setId(141);
		subMenuItem.setName(context.getString(R.string.menu_devices_consulta));
		subMenuItems.add(subMenuItem);
		subMenuItem = new MFMenu();
		subMenuItem.setId(142);
		subMenuItem.setName(context.getString(R.string.menu_devices_bloquear));
		subMenuItems.add(subMenuItem);
		menuItem.setSubMenu(subMenuItems);
		menuItems.add(menuItem);

		menuItem = new MFMenu();
		menuItem.setId(8);
		menuItem.setName(context.getString(R.string.ve5x));
		menuItem.setIcon(R.drawable.star_ico);

		

		// Expandable group 9 has three children: 91, 92 and 13. Only 92 sets an icon, the same
		// drawable as its parent.
		menuItem = new MFMenu();
		menuItem.setId(9);
		menuItem.setIcon(R.drawable.ayuda_ico);
		menuItem.setName(context.getString(R.string.ayuda2));
		menuItem.setCanExpand(true);
		subMenuItems = new ArrayList<MFMenu>();

		subMenuItem = new MFMenu();
		subMenuItem.setId(91);
		subMenuItem.setName(context.getString(R.string.ayuda_chat));
		subMenuItems.add(subMenuItem);

		subMenuItem = new MFMenu();
		subMenuItem.setId(92);
		subMenuItem.setIcon(R.drawable.ayuda_ico);
		subMenuItem.setName(context.getString(R.string.ayuda));
		subMenuItems.add(subMenuItem);


		subMenuItem = new MFMenu();
		subMenuItem.setId(13);
		subMenuItem.setName(context.getString(R.string.incidencias));
		subMenuItems.add(subMenuItem);

		menuItem.setSubMenu(subMenuItems);
		menuItems.add(menuItem);

		// Last entry in the list, id 10, with no children.
		menuItem = new MFMenu();
		menuItem.setId(10);
		menuItem.setIcon(R.drawable.cerrar_ico);
		menuItem.setName(context.getString(R.string.cerrar_app));
		menuItems.add(menuItem);
		
		return menuItems;
	}
	
}
