/*
 * Holder for a profile shared by users and groups, filled through setters by ServerResponse and
 * other readers and passed between screens as a Parcelable. Parcelling packs the five int fields
 * and three flags into one int array and the eleven strings into one string array. writeToParcel
 * and CREATOR must therefore keep the same index order.
 */
package com.selrelix.syamekon.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user, a chat partner or a group (isGroup: id is then the group id). Travels as the
 * "friend_detail" extra.
 */
public class UserDetail implements Parcelable {

    /**
     * online keeps the server's int, and isOnline is true only for exactly 1. flag has only a
     * setter here and is otherwise only carried through the parcel.
     */
    private int id, groupId, adminId, online, flag;
    private String name, status, image, phone, phoneCode, email, gender, dob, bloodType, work, location;
    /**
     * selected is parcelled along with group and admin, so its value survives the trip between
     * screens.
     */
    private boolean group, admin, selected;

    public UserDetail() {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /** The server's image name, or a full URL (pushes store one). */
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    /**
     * Null stays null, and a value starting with "http" is returned unchanged. Any other name is
     * appended to the fixed media base, so "a.jpg" becomes that base followed by "a.jpg".
     */
    public String getImageUrl() { return image == null || image.startsWith("http") ? image : "https://media.example/images/" + image; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhoneCode() { return phoneCode; }
    public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }
    /**
     * The getter and setter names differ (getBloodGroup, setBloodType), but both use the bloodType
     * field.
     */
    public String getBloodGroup() { return bloodType; }
    public void setBloodType(String bloodType) { this.bloodType = bloodType; }
    public String getWork() { return work; }
    public void setWork(String work) { this.work = work; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public int getAdminId() { return adminId; }
    public void setAdminId(int adminId) { this.adminId = adminId; }
    public boolean isOnline() { return online == 1; }
    public void setOnline(int online) { this.online = online; }
    public void setFlag(int flag) { this.flag = flag; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Eight ints: id, groupId, adminId, online and flag, then group, admin and selected as 1
        // or 0.
        out.writeIntArray(new int[] {id, groupId, adminId, online, flag, group ? 1 : 0, admin ? 1 : 0, selected ? 1 : 0});
        // Eleven strings; their order must match s[0] to s[10] in createFromParcel.
        out.writeStringArray(new String[] {name, status, image, phone, phoneCode, email, gender, dob, bloodType, work, location});
    }

    public static final Parcelable.Creator<UserDetail> CREATOR = new Parcelable.Creator<UserDetail>() {
        public UserDetail createFromParcel(Parcel in) {
            UserDetail u = new UserDetail();
            int[] n = in.createIntArray();
            String[] s = in.createStringArray();
            u.id = n[0]; u.groupId = n[1]; u.adminId = n[2]; u.online = n[3]; u.flag = n[4];
            // Only exactly 1 reads back as true.
            u.group = n[5] == 1; u.admin = n[6] == 1; u.selected = n[7] == 1;
            u.name = s[0]; u.status = s[1]; u.image = s[2]; u.phone = s[3]; u.phoneCode = s[4]; u.email = s[5];
            u.gender = s[6]; u.dob = s[7]; u.bloodType = s[8]; u.work = s[9]; u.location = s[10];
            return u;
        }

        public UserDetail[] newArray(int size) { return new UserDetail[size]; }
    };
}
