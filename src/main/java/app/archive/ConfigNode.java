package app.archive;

import java.util.ArrayList;

import app.common.StringTable;
import app.probe.command.BaseCommand;
import app.util.Preconditions;
import com.bridalix.probe.api.CommandHandler;

/**
 * Node in a named tree whose paths join lowercase names. Flags are taken from the handler at
 * construction and then overwritten from the parent when added as a child.
 */
public class ConfigNode {
	
	private String name;
	private String alias;
	private boolean enabled;
	private boolean effective;
	private boolean lowerCase;
	private boolean flagged;
	private CommandHandler source;
	private ConfigNode parent;
	private ArrayList children;

	public ConfigNode(String name) {
		this.children = new ArrayList();
		this.enabled = true;
		this.effective = true;
		this.lowerCase = false;
		this.flagged = false;
		Preconditions.checkNotBlank(StringTable.get(-28581) + name, name);
		// Names are trimmed and lowercased, so paths are case-insensitive by construction.
		this.name = name.trim().toLowerCase();
	}

	public ConfigNode(String name, CommandHandler source) {
		this(name);
		Preconditions.checkNotNull(StringTable.get(-28611), source);
		this.source = source;
		if (source instanceof LicenseBase) {
			// The flag names differ from the handler methods they read; for example enabled comes
			// from isPersistent. Handlers of neither kind keep the defaults: enabled and effective
			// true, the others false.
			this.enabled = ((LicenseBase) source).isPersistent();
			this.lowerCase = ((LicenseBase) source).isShared();
			this.effective = ((LicenseBase) source).isAsync();
			this.flagged = ((LicenseBase) source).isDisabled();
		} else if (source instanceof BaseCommand) {
			this.enabled = ((BaseCommand) source).isReadOnly();
			this.lowerCase = ((BaseCommand) source).requiresAuth();
			this.effective = ((BaseCommand) source).isCacheable();
			this.flagged = ((BaseCommand) source).isEnabled();
		}
	}

	public ConfigNode(String name, CommandHandler source, String alias) {
		this(name, source);
		this.alias = alias;
	}

	public final CommandHandler getSource() {
		return this.source;
	}

	public final String getPath() {
		if (parent != null) {
			return parent.getPath() + StringTable.get(8850) + name;
		} else {
			return name;
		}
	}
	
	public final String getAlias() {
		return this.alias != null ? this.alias : this.name;
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final boolean isEffective() {
		// A node counts as effective only when it is also enabled.
		return this.effective ? isEnabled() : false;
	}

	public final boolean isFlagged() {
		return this.flagged;
	}
	
	public final boolean isLowerCase() {
		return this.lowerCase;
	}

	public final String describe() {
		return StringTable.get(-26457) + getPath() + StringTable.get(8905) + StringTable.get(7330) + getAlias() +
		       StringTable.get(7337) + StringTable.get(-26442) + isEnabled() + StringTable.get(-26429) +
		       StringTable.get(-26415) + isEffective() + StringTable.get(-26405) + StringTable.get(-26394) +
		       isLowerCase() + StringTable.get(-26382) + StringTable.get(-26886);
	}
	
	public final String toString() {
		return getPath();
	}

	public final ConfigNode getParent() {
		return parent;
	}

	public final synchronized ConfigNode addChild(ConfigNode child) {
		Preconditions.checkNotNull(StringTable.get(-21197), child);
		// A node may have only one parent; re-adding an attached child throws
		// IllegalStateException.
		Preconditions.check(new IllegalStateException(StringTable.get(-21170)), child.getParent() == null);		
		children.add(child);
		child.parent = this;
		// Children inherit enabled, lowerCase and effective from the parent, overriding their own
		// values; flagged is not inherited.
		child.enabled = this.enabled;
		child.lowerCase = this.lowerCase;
		child.effective = this.effective;
		return child;
	}

	public final synchronized ConfigNode[] getChildren() {
		// Returns null rather than an empty array when there are no children.
		return children.size() > 0 ? (ConfigNode[]) children.toArray(new ConfigNode[0]) : null;
	}

}
